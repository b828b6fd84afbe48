package fun.logic.game.bigtwo.asset;

import fun.logic.common.libgdx.asset.ResourceKey;
import fun.logic.game.bigtwo.BigTwoGame;

import java.util.HashMap;
import java.util.Map;

public enum R {
    none;

    public static float[] getPixel(float... accuratePixel) {
        float finalPixel[] = new float[accuratePixel.length];
        for(int x=0; x<finalPixel.length; x++) {
            switch (BigTwoGame.getDPI()) {
            case "_xdpi":
                finalPixel[x] = accuratePixel[x];
                break;

            case "_hdpi":
                finalPixel[x] = Math.max(1, accuratePixel[x] * 0.75f);
                break;

            case "_mdpi":
                finalPixel[x] = Math.max(1, accuratePixel[x] * 0.5f);
                break;

            case "_ldpi":
                finalPixel[x] = Math.max(1, accuratePixel[x] * 0.25f);
                break;
            }
        }

        return finalPixel;
    }

    public static int getPixel(int accuratePixel) {
        // unknown dpi values keep the pixel unchanged
        int finalPixel = accuratePixel;
        if(accuratePixel != 0){
            switch (BigTwoGame.getDPI()) {
            case "_xdpi":
                finalPixel = accuratePixel;
                break;

            case "_hdpi":
                finalPixel = (int) Math.max(1, accuratePixel * 0.75f);
                break;

            case "_mdpi":
                finalPixel = (int) Math.max(1, accuratePixel * 0.5f);
                break;

            case "_ldpi":
                finalPixel = (int) Math.max(1, accuratePixel * 0.25f);
                break;
            }
        }

        return finalPixel;
    }

    public enum region implements ResourceKey.Region{
        // component
        progressbar_white(atlas.main),
        progressbar_blue(atlas.main),

        // just texture
        shine(atlas.texture),
        mainmenu_glow(atlas.texture),

        card_a(atlas.ptexture),
        card_b(atlas.ptexture),
        card_c(atlas.ptexture),
        cover_a(atlas.ptexture),
        cover_b(atlas.ptexture),
        cover_c(atlas.ptexture),
        cover_dim(atlas.ptexture),

        // ranking
        ranking_bar_brz(atlas.ranking),
        ranking_bar_gold(atlas.ranking),
        ranking_bar_silver(atlas.ranking),
        ranking_king_top_banner(atlas.ranking),
        ranking_bronze_top_banner(atlas.ranking),
        ranking_gold_top_banner(atlas.ranking),
        ranking_silver_top_banner(atlas.ranking),
        sp_rank_btn_site_brz1(atlas.ranking),
        sp_rank_btn_site_brz2(atlas.ranking),
        sp_rank_btn_site_brz3(atlas.ranking),
        sp_rank_btn_site_brz4(atlas.ranking),
        sp_rank_btn_site_brz5(atlas.ranking),
        sp_rank_btn_site_brz6(atlas.ranking),
        sp_rank_btn_site_brz7(atlas.ranking),
        sp_rank_btn_site_gold1(atlas.ranking),
        sp_rank_btn_site_gold2(atlas.ranking),
        sp_rank_btn_site_gold3(atlas.ranking),
        sp_rank_btn_site_gold4(atlas.ranking),
        sp_rank_btn_site_gold5(atlas.ranking),
        sp_rank_btn_site_gold6(atlas.ranking),
        sp_rank_btn_site_gold7(atlas.ranking),
        sp_rank_btn_site_sil1(atlas.ranking),
        sp_rank_btn_site_sil2(atlas.ranking),
        sp_rank_btn_site_sil3(atlas.ranking),
        sp_rank_btn_site_sil4(atlas.ranking),
        sp_rank_btn_site_sil5(atlas.ranking),
        sp_rank_btn_site_sil6(atlas.ranking),
        sp_rank_btn_site_sil7(atlas.ranking),

        // game
        game_music(atlas.game),
        game_mute(atlas.game),
        game_sfx_mute(atlas.game),
        game_sfx(atlas.game),
        game_signal_green(atlas.game),
        game_signal_grey(atlas.game),
        game_signal_org(atlas.game),
        game_signal_red(atlas.game),

        // popup
        popup_bronze(atlas.popup),
        popup_gold(atlas.popup),
        popup_silver(atlas.popup),

        // mission
        mission_rank_chip(atlas.mission),
        mission_rank_daily(atlas.mission),
        mission_rank_global(atlas.mission),
        mission_rank_king(atlas.mission),
        mission_rank_monthly(atlas.mission),
        mission_rank_redchip(atlas.mission),
        mission_rank_row_green_btn(atlas.mission),
        mission_rank_row_green_btn2(atlas.mission),
        mission_rank_title(atlas.mission),
        mission_help_down(atlas.mission),
        mission_help(atlas.mission),
        mission_chips(atlas.mission),
        mission_gems(atlas.mission),
        mission_green_btn(atlas.mission),
        mission_grey_btn(atlas.mission),
        mission_left_arrow(atlas.mission),
        mission_loading_bg(atlas.mission),
        mission_loading_green(atlas.mission),
        mission_reward_chips(atlas.mission),
        mission_reward_gem(atlas.mission),
        mission_reward_trophy(atlas.mission),
        mission_right_arrow(atlas.mission),
        mission_title(atlas.mission),
        mission_trophy(atlas.mission),

        top_shop_down(),
        top_shop(),
        top_perks_down(),
        top_perks(),
        topblue_perks_down(),
        topblue_perks(),
        topblue_shop_down(),
        topblue_shop(),

        // league
        league_bronze_bg(atlas.mainmenu),
        league_bronze_lock(atlas.mainmenu),
        league_gold_bg(atlas.mainmenu),
        league_gold_lock(atlas.mainmenu),
        league_silver_bg(atlas.mainmenu),
        league_silver_lock(atlas.mainmenu),
        league_transparent_bg(atlas.mainmenu),
        lobby_new(atlas.mainmenu),
        lobby01(atlas.mainmenu),
        lobby02(atlas.mainmenu),
        lobby03(atlas.mainmenu),
        lobby04(atlas.mainmenu),
        lobby05(atlas.mainmenu),
        lobby06(atlas.mainmenu),
        league_bronze_lock_down(atlas.mainmenu),
        league_gold_lock_down(atlas.mainmenu),
        league_silver_lock_down(atlas.mainmenu),
        lobby01_down(atlas.mainmenu),
        lobby02_down(atlas.mainmenu),
        lobby03_down(atlas.mainmenu),
        lobby04_down(atlas.mainmenu),
        lobby05_down(atlas.mainmenu),
        lobby06_down(atlas.mainmenu),

        waiting_back_dim(atlas.texture),
        waiting_back(atlas.texture),
        waiting_no_player(atlas.texture),
        waiting_off(atlas.texture),
        waiting_on(atlas.texture),
        popup_blueribbon(atlas.gtexture),
        popup_chip(atlas.texture),
        popup_unlock(atlas.texture),
        popup_energy(atlas.texture),
        popup_sp(atlas.texture),
        popup_gems(atlas.texture),
        popup_title(atlas.texture),
        popup_achievement0s10(atlas.texture),
        popup_achievement0s20(atlas.texture),
        popup_achievement0s30(atlas.texture),
        popup_achievement1s10(atlas.texture),
        popup_achievement1s20(atlas.texture),
        popup_achievement1s30(atlas.texture),
        popup_achievement2s10(atlas.texture),
        popup_achievement2s20(atlas.texture),
        popup_achievement2s30(atlas.texture),
        popup_achievement3s10(atlas.texture),
        popup_achievement3s20(atlas.texture),
        popup_achievement3s30(atlas.texture),
        popup_achievement4s10(atlas.texture),
        popup_achievement4s20(atlas.texture),
        popup_achievement4s30(atlas.texture),
        popup_achievement5s10(atlas.texture),
        popup_achievement5s20(atlas.texture),
        popup_achievement5s30(atlas.texture),
        popup_achievement6s10(atlas.texture),
        popup_achievement6s20(atlas.texture),
        popup_achievement6s30(atlas.texture),
        popup_achievement7s10(atlas.texture),
        popup_achievement7s20(atlas.texture),
        popup_achievement7s30(atlas.texture),
        popup_achievement8s10(atlas.texture),
        popup_achievement8s20(atlas.texture),
        popup_achievement8s30(atlas.texture),
        popup_achievement9s10(atlas.texture),
        popup_achievement9s20(atlas.texture),
        popup_achievement9s30(atlas.texture),
        popup_achievement10s10(atlas.texture),
        popup_achievement10s20(atlas.texture),
        popup_achievement10s30(atlas.texture),

        // loading
        loading_base(atlas.ptexture),
        loading_spinner(atlas.ptexture),
        loading(atlas.ptexture),

        // login
        login_dim(atlas.ptexture),
        login_facebook(atlas.ptexture),
        login_guest(atlas.ptexture),

        ready_dailytrophy(atlas.gtexture),
        ready_kingtrophy(atlas.gtexture),
        ready_weeklytrophy(atlas.gtexture),
        readypage_btn_green(atlas.texture),
        readypage_btn_red(atlas.texture),
        readypage_btn_return(atlas.texture),
        readypage_btn_returndim(atlas.texture),
        readypage_mask(atlas.texture),
        readypage_thumbnailframe(atlas.texture),
        readypage_whitepanel(atlas.texture),
        readypage_trophy(atlas.texture),

        // login dialog
        login_dialog_btn_cancel_down(atlas.ptexture_lang),
        login_dialog_btn_cancel(atlas.ptexture_lang),
        login_dialog_btn_facebook_down(),
        login_dialog_btn_facebook(),
        login_dialog_btn_ok_down(atlas.ptexture_lang),
        login_dialog_btn_ok(atlas.ptexture_lang),
        login_dialog_text_facebook(),

        gametable_countdown_bottom_base(atlas.texture),
        gametable_countdown_bottom(atlas.texture),
        gametable_countdown_left_base(atlas.texture),
        gametable_countdown_left(atlas.texture),
        gametable_countdown_right_base(atlas.texture),
        gametable_countdown_right(atlas.texture),
        gametable_countdown_top_base(atlas.texture),
        gametable_countdown_top(atlas.texture),
        gametable_lastcard(),
        gametable_pass(),
        gametable_btn_flush_highlight(),
        gametable_btn_flush_down(),
        gametable_btn_flush(),
        gametable_btn_fourofakind_highlight(),
        gametable_btn_fourofakind_down(),
        gametable_btn_fourofakind(),
        gametable_btn_fullhouse_highlight(),
        gametable_btn_fullhouse_down(),
        gametable_btn_fullhouse(),
        gametable_btn_go_down(),
        gametable_btn_go(),
        gametable_btn_pairs_highlight(),
        gametable_btn_pairs_down(),
        gametable_btn_pairs(),
        gametable_btn_pass_down(),
        gametable_btn_pass(),
        gametable_btn_reset_down(),
        gametable_btn_reset(),
        gametable_btn_straight_highlight(),
        gametable_btn_straight_down(),
        gametable_btn_straight(),
        gametable_btn_straightflush_highlight(),
        gametable_btn_straightflush_down(),
        gametable_btn_straightflush(),
        gametable_btn_triples_highlight(),
        gametable_btn_triples_down(),
        gametable_btn_triples(),
        gametable_btn_swap_down(atlas.texture),
        gametable_btn_swap_highlight(atlas.texture),
        gametable_btn_swap(atlas.texture),
        gametable_remainingcard(atlas.texture),
        gametable_thumbnail(atlas.texture),
        gametable_female_thumbnail(atlas.texture),
        gametable_thumbnailframe(atlas.texture),
        gametable_profile_center(atlas.texture),
        gametable_profile_left(atlas.texture),
        gametable_profile_right(atlas.texture),
        gametable_trophy(atlas.texture),
        gametable_rocketstraight1(atlas.texture),
        gametable_rocketx1(atlas.texture),
        gametable_rocketx2(atlas.texture),
        gametable_rocketx4(atlas.texture),
        gametable_rocketx8(atlas.texture),
        gametable_rocketx16(atlas.texture),
        gametable_rocketx32(atlas.texture),
        gametable_rocketx64(atlas.texture),
        gametable_rocketx128(atlas.texture),
        gametable_rocketx256(atlas.texture),
        gametable_rocketx512(atlas.texture),
        gametable_rocketx1024(atlas.texture),
        gametable_rocketx2048(atlas.texture),
        gametable_rocketx4096(atlas.texture),
        gametable_rocketx8192(atlas.texture),
        gametable_top_panel(atlas.texture),

        gametable_king_trophy(atlas.gtexture),
        changecard_arrow(atlas.texture),
        changecard_btn_no(),
        changecard_btn_yes(),
        changecard_circle(),
        changecard_dimbtn_no(),
        changecard_dimbtn_yes(),
        total_bankruptcy(),
        total_big_bankruptcy(),
        total_big_bluepanel(atlas.gtexture),
        total_big_greypanel(atlas.texture),
        total_big_totalbar(atlas.texture),
        total_big_winribbon(),
        total_bigthumbnail_frame(atlas.texture),
        total_bigthumbnail(atlas.texture),
        total_bluepanel(atlas.texture),
        total_btn_continue_dim(),
        total_btn_continue(),
        total_chips(atlas.texture),
        total_newgreypanel(atlas.texture),
        total_small_totalbar(atlas.texture),
        total_small_winribbon(),
        total_big_survivorribbon(),
        total_small_survivorribbon(),
        total_thumbnail_frame(atlas.texture),
        total_thumbnail(atlas.texture),
        total_big_penaltyribbon(),
        total_small_penaltyribbon(),
        total_rocket(atlas.texture),
        total_trophy(atlas.texture),
        total_btn_return_dim(),
        total_btn_return(),
        total_card(atlas.texture),
        total_gems(atlas.texture),
        total_btn_share_down(),
        total_btn_share(),
        total_add_trophy(atlas.texture),
        mainmenu_gold_chips(atlas.texture),
        total_gold_chips(atlas.texture),
        total_reward_rocket(atlas.texture),
        total_reward_round(atlas.texture),
        total_reward_trophy(atlas.texture),
        total_reward_ribbon(atlas.texture),
        mainmenu_fullenergy(atlas.texture),
        mainmenu_halfenergy(atlas.texture),
        mainmenu_redenergy(atlas.texture),

        mainmenu_bottombar(atlas.texture),
        mainmenu_btn_friendlist_down(atlas.texture),
        mainmenu_btn_help_down(atlas.texture),
        mainmenu_btn_mission_down(atlas.texture),
        mainmenu_btn_ranking_down(atlas.texture),
        mainmenu_btn_rewards_down(atlas.texture),
        mainmenu_btn_setting_down(atlas.texture),
        mainmenu_btn_shopping_down(atlas.texture),
        mainmenu_btn_slotmachine_down(atlas.texture),
        mainmenu_btn_friendlist(atlas.texture),
        mainmenu_btn_hof(atlas.texture),
        mainmenu_btn_help(atlas.texture),
        mainmenu_btn_mission(atlas.texture),
        mainmenu_btn_ranking(atlas.texture),
        mainmenu_btn_rewards(atlas.texture),
        mainmenu_btn_setting(atlas.texture),
        mainmenu_btn_shopping(atlas.texture),
        mainmenu_btn_achievement_down(atlas.texture),
        mainmenu_btn_achievement(atlas.texture),
        mainmenu_btn_slotmachine(atlas.texture),
        mainmenu_btn_unitbar_add_down(atlas.texture),
        mainmenu_btn_unitbar_add(atlas.texture),
        mainmenu_btn_unitbar_more_down(atlas.texture),
        mainmenu_btn_unitbar_more(atlas.texture),

        mainmenu_chip(atlas.texture),
        mainmenu_frame(atlas.texture),
        mainmenu_gems(atlas.texture),
        mainmenu_thumbnail(atlas.texture),
        mainmenu_female_thumbnail(atlas.texture),
        mainmenu_btn_money_down(atlas.texture),
        mainmenu_btn_money(atlas.texture),
        mainmenu_btn_news(atlas.texture),
        mainmenu_btn_mail_down(atlas.texture),
        mainmenu_btn_mail(atlas.texture),
        mainmenu_btn_newsonly_down(atlas.texture),
        mainmenu_btn_newsonly(atlas.texture),
        mainmenu_btn_news_down(atlas.texture),
        mainmenu_setting_frame(atlas.texture),
        mainmenu_levelupbar(atlas.texture),
        mainmenu_newbar(atlas.texture),
        mainmenu_trophy(atlas.texture),
        mainmenu_ranking(atlas.texture),

        mainmenu_levelup_icon_small(atlas.texture),
        mainmenu_energy_full(atlas.texture),
        mainmenu_energy_half(atlas.texture),
        mainmenu_energy_red(atlas.texture),
        mainmenu_energybar(atlas.texture),
        mainmenu_btn_dailyrewards_down(atlas.texture),
        mainmenu_btn_dailyrewards(atlas.texture),

        event_popup_bailout_btn_small_down(),
        event_popup_bailout_btn_small(),
        event_popup_join_btn_big_down(),
        event_popup_join_btn_big(),
        event_popup_join_btn_small_down(),
        event_popup_join_btn_small(),

        event_popup_smallchips(atlas.texture),
        event_popup_smallgems(atlas.texture),

        event_king_champion_popup(atlas.gtexture),
        event_king_champion(atlas.gtexture),
        event_bg(atlas.texture),
        event_daily_champion(atlas.gtexture),
        event_bet_btn_down(),
        event_bet_btn(),
        event_ranking_btn_down(),
        event_ranking_btn(),
        event_rules_btn_down(),
        event_rules_btn(),
        event_weekly_champion(atlas.gtexture),
        event_noevent_btn_down(),
        event_noevent_btn(),
        event_continue_btn_big_down(),
        event_continue_btn_big(),
        event_noresult_btn(),
        event_popup_continue_gem_dim(),
        event_popup_continue_gem(),

        event_profile_date_bg(atlas.texture),
        event_profile_goldchip(atlas.texture),

        // new main menu
        new_mainmenu_flag_left_shadow(atlas.gtexture),
        new_mainmenu_flag_left(atlas.gtexture),
        new_mainmenu_flag_leftlock_shadow(atlas.gtexture),
        new_mainmenu_flag_leftlock(atlas.gtexture),
        new_mainmenu_flag_right_shadow(atlas.gtexture),
        new_mainmenu_flag_right(atlas.gtexture),
        new_mainmenu_flag_rightlock_shadow(atlas.gtexture),
        new_mainmenu_flag_rightlock(atlas.gtexture),
        new_mainmenu_left2right_blue(atlas.gtexture),
        new_mainmenu_left2right_grey(atlas.gtexture),
        new_mainmenu_newlable_left(atlas.gtexture),
        new_mainmenu_newlable_right(atlas.gtexture),
        new_mainmenu_right2left_blue(atlas.gtexture),
        new_mainmenu_right2left_grey(atlas.gtexture),
        new_mainmenu_arrow_left(atlas.texture),
        new_mainmenu_arrow_right(atlas.texture),

        new_mainmenu_bg_competition(atlas.texture),
        new_mainmenu_btn_off_down(atlas.gtexture),
        new_mainmenu_btn_off(atlas.gtexture),
        new_mainmenu_btn_on_down(atlas.gtexture),
        new_mainmenu_btn_on(atlas.gtexture),
        new_mainmenu_eventtext(atlas.texture),
        new_mainmenu_pagingdot_green(atlas.texture),
        new_mainmenu_pagingdot(atlas.texture),

        // join table
        join_btn_plus(atlas.texture),
        join_btn_reset(atlas.texture),
        join_btn_start(),
        join_dimbtn_plus(atlas.texture),
        join_dimbtn_reset(atlas.texture),
        join_dimbtn_start(),
        join_gems(atlas.texture),
        join_loadingbar(atlas.texture),
        join_loadingbase(atlas.texture),
        join_loadingnob(atlas.texture),
        join_multiplier_chips(atlas.texture),
        join_multiplier2(atlas.texture),
        join_blackpanel(atlas.texture),

        jointable_btn_help(atlas.texture),
        jointable_btn_help_down(atlas.texture),

        join_battery(atlas.texture),
        join_button(atlas.texture),
        join_button_dim(atlas.texture),
        join_card1_grey(atlas.texture),
        join_card1_shine(atlas.texture),
        join_card1(atlas.texture),
        join_card2_grey(atlas.texture),
        join_card2_shine(atlas.texture),
        join_card2(atlas.texture),
        join_card3_grey(atlas.texture),
        join_card3_shine(atlas.texture),
        join_card3(atlas.texture),
        join_changecard_border(atlas.texture),
        join_multiplier_border(atlas.texture),
        join_tick(atlas.texture),
        join_robot(atlas.texture),
        join_changecard_dim_lock(atlas.texture),
        join_lock(atlas.texture),
        join_changecard_lock(atlas.texture),
        join_multiplier_lock(atlas.texture),

        unlock_btn(atlas.texture),
        unlock_btn_dim(atlas.texture),
        unlock_chips(atlas.texture),
        unlock_gems(atlas.texture),

        perks_redemption_redeem_down(atlas.texture),
        perks_redemption_redeem(atlas.texture),
        perks_referral_invitefriends_down(atlas.texture),
        perks_referral_invitefriends(atlas.texture),
        perks_timebase(atlas.texture),
        perks_dim(atlas.texture),
        perks_blank(atlas.texture),
        perks_info(atlas.texture),

        mail_btn_claim(),
        mail_btn_delete(),
        mail_reward_empty(atlas.texture),
        mail_arrow(atlas.texture),
        mail_big(atlas.texture),
        mail_btn_dim(atlas.texture),
        mail_chips(atlas.texture),
        mail_energy(atlas.texture),
        mail_fillingtext(atlas.texture),
        mail_gems(atlas.texture),
        mail_icon(atlas.texture),
        mail_key(atlas.texture),
        mail_row_bg(atlas.texture),
        mail_row_selected(atlas.texture),

        topup_item_dim(atlas.texture),
        topup_empty(atlas.texture),
        topup_arrow_left(atlas.texture),
        topup_arrow_right(atlas.texture),
        topup_dot_outline(atlas.texture),
        topup_dot(atlas.texture),

        chart_date_bg(atlas.texture),

        ranking_goldchips(atlas.texture),
        ranking_background(atlas.ptexture),
        ranking_line(atlas.texture),
        ranking_row_black(atlas.texture),
        ranking_row_white(atlas.texture),
        ranking_chips(atlas.texture),
        ranking_chipsbackground(atlas.texture),
        ranking(atlas.texture),
        ranking_magnifying(atlas.texture),
        ranking_popup_bg(atlas.texture),
        ranking_popup_btn_close_down(atlas.texture),
        ranking_popup_btn_close(atlas.texture),

        sp_rank_btn_back_dim(atlas.texture),
        sp_rank_btn_back(atlas.texture),
        sp_rank_btn_info_dim(atlas.texture),
        sp_rank_btn_info(atlas.texture),
        sp_rank_btn_magnifying_dim(atlas.texture),
        sp_rank_btn_magnifying(atlas.texture),
        sp_rank_btn_plus_dim(atlas.texture),
        sp_rank_btn_plus(atlas.texture),
        sp_rank_btn_previousresult_dim(atlas.texture),
        sp_rank_btn_previousresult(atlas.texture),
        sp_rank_latest_result_dim(atlas.texture),
        sp_rank_latest_result(atlas.texture),
        sp_rank_btn_site_blue1(atlas.texture),
        sp_rank_btn_site_blue2(atlas.texture),
        sp_rank_btn_site_blue3(atlas.texture),
        sp_rank_btn_site_blue4(atlas.texture),
        sp_rank_btn_site_blue5(atlas.texture),
        sp_rank_btn_site_blue6(atlas.texture),
        sp_rank_btn_site_blue7(atlas.texture),
        sp_rank_btn_site_grey1(atlas.texture),
        sp_rank_btn_site_grey2(atlas.texture),
        sp_rank_btn_site_grey3(atlas.texture),
        sp_rank_btn_site_grey4(atlas.texture),
        sp_rank_btn_site_grey5(atlas.texture),
        sp_rank_btn_site_grey6(atlas.texture),
        sp_rank_btn_site_grey7(atlas.texture),
        sp_rank_chip(atlas.texture),
        sp_rank_gem(atlas.texture),
        sp_rank_icon_empty(atlas.texture),
        sp_rank_top_empty(atlas.texture),
        sp_rank_new_ranking_white_banner(atlas.texture),
        sp_rank_rankbar_blue(atlas.texture),
        sp_rank_rankbar_grey(atlas.texture),
        sp_rank_spchip(atlas.texture),
        sp_rank_top_banner(atlas.texture),

        sp_rank_unit_empty(atlas.texture),
        sp_rank_unit_greybar(atlas.texture),
        sp_rank_avatar_female(atlas.texture),
        sp_rank_avatar_frame(atlas.texture),
        sp_rank_avatar_male(atlas.texture),

        sp_mission_banner_top(atlas.texture),
        sp_mission_bar_bottom(atlas.texture),
        sp_mission_bar_transparent(atlas.texture),
        sp_mission_dark_bg(atlas.texture),
        sp_mission_line(atlas.texture),
        sp_mission_loading_bar_back(atlas.texture),
        sp_mission_loading_bar_green(atlas.texture),
        sp_mission_trophy(atlas.texture),
        sp_mission_btn_close_dim(atlas.texture),
        sp_mission_btn_close(atlas.texture),

        selectrank_dim(atlas.texture),
        selectrank(atlas.texture),

        ranking_daily_big(atlas.texture),
        ranking_daily_medium(atlas.texture),
        ranking_daily_small(atlas.texture),
        ranking_king_big(atlas.texture),
        ranking_king_medium(atlas.texture),
        ranking_king_small(atlas.texture),
        ranking_monthly_big(atlas.texture),
        ranking_monthly_medium(atlas.texture),
        ranking_monthly_small(atlas.texture),
        ranking_topchip_big(atlas.texture),
        ranking_topchip_medium(atlas.texture),
        ranking_topchip_small(atlas.texture),
        ranking_weekly_big(atlas.texture),
        ranking_weekly_medium(atlas.texture),
        ranking_weekly_small(atlas.texture),
        ranking_blank_big(atlas.texture),
        ranking_blank_medium(atlas.texture),
        ranking_blank_small(atlas.texture),

        profile_btn_save(),
        profile_dimbtn_save(),
        profile_btn_changethumbnail(),
        profile_btn_edit(),
        profile_dimbtn_changethumbnail(),
        profile_dimbtn_edit(),
        profile_thumbnail(atlas.texture),
        profile_female_thumbnail(atlas.texture),
        profile_thumbnailframe(atlas.texture),
        profile_btn_female(atlas.texture),
        profile_btn_male(atlas.texture),

        progress_base(atlas.texture),
        progress_green(atlas.texture),
        progress_purple(atlas.texture),
        progress_yellow(atlas.texture),

        textfield_highlight(atlas.texture),
        textfield_cursor(atlas.texture),
        textfield_disable(atlas.texture),
        textfield(atlas.texture),

        bankruptcy_dim(atlas.texture),
        bankruptcy_gem(atlas.texture),
        bankruptcy_no1(atlas.texture),
        bankruptcy_no2(atlas.texture),
        bankruptcy_search(atlas.texture),
        bankruptcy_stamp(atlas.texture),
        bankruptcy_female_thumbnail(atlas.texture),
        bankruptcy_thumbnail(atlas.texture),
        bankruptcy_thumbnailframe(atlas.texture),

        requirement_chips(atlas.texture),
        requirement_gem(atlas.texture),
        requirement_trophy(atlas.texture),
        requirement_levelup(atlas.texture),

        restoreenergy_btn_energy_down(),
        restoreenergy_btn_energy(),
        restoreenergy_btn_gems(),
        restoreenergy_btn_gems_down(),

        rocketx1(atlas.texture),
        rocketx2(atlas.texture),
        rocketx4(atlas.texture),
        rocketx8(atlas.texture),
        rocketx16(atlas.texture),
        rocketx32(atlas.texture),
        rocketx64(atlas.texture),
        rocketx128(atlas.texture),
        rocketx256(atlas.texture),
        rocketx512(atlas.texture),
        rocketx1024(atlas.texture),

        wifi_green(atlas.texture),
        wifi_grey(atlas.texture),
        wifi_red(atlas.texture),
        wifi_yellow(atlas.texture),

        help_background(atlas.texture),

        help_page1(atlas.texture),
        help_page1on(atlas.texture),
        help_page2(atlas.texture),
        help_page2on(atlas.texture),
        help_page3(atlas.texture),
        help_page3on(atlas.texture),
        help_page4(atlas.texture),
        help_page4on(atlas.texture),
        help_page5(atlas.texture),
        help_page5on(atlas.texture),
        help_page6(atlas.texture),
        help_page6on(atlas.texture),
        help_page7(atlas.texture),
        help_page7on(atlas.texture),
        help_page8(atlas.texture),
        help_page8on(atlas.texture),
        help_page9(atlas.texture),
        help_page9on(atlas.texture),
        help_page10(atlas.texture),
        help_page10on(atlas.texture),
        help_page11(atlas.texture),
        help_page11on(atlas.texture),

        friendchart_btn_invitefriend_down(),
        friendchart_btn_invitefriend(),
        friendchart_btn_off(atlas.ptexture),
        friendchart_btn_on(atlas.ptexture),
        friendchart_btn_send_down(),
        friendchart_btn_send(),
        friendchart_btn_topchart_down(),
        friendchart_btn_topchart(),
        friendchart_energy(atlas.texture),
        friendchart_invitefriend_bottompanel(atlas.texture),
        friendchart_thumbnail(atlas.texture),
        friendchart_thumbnailframe(atlas.texture),
        friendchart_thumbnailframe_level(atlas.texture),
        friendchart_transparentbar(atlas.texture),

        friendchart_trophy_bronze(atlas.gtexture),
        friendchart_trophy_gold(atlas.gtexture),
        friendchart_trophy_silver(atlas.gtexture),
        friendchart_chips(atlas.texture),
        friendchart_gems(atlas.texture),
        friendchart_facebook_btn_down(),
        friendchart_facebook_btn(),
        friendchart_btn_invite(atlas.texture),
        friendchart_dimbtn_invite(atlas.texture),
        friendchart_banner(),

        fp_dim(atlas.texture),
        fp(atlas.texture),

        ppe_dim(atlas.texture),
        ppe(atlas.texture),

        setting_fanpage_dim(atlas.ptexture_lang),
        setting_fanpage(atlas.ptexture_lang),

        login_setting_down(atlas.ptexture_lang),
        login_setting(atlas.ptexture_lang),

        daily_day1(),
        daily_day2(),
        daily_day3(),
        daily_day4(),
        daily_day5(),
        daily_day6(),
        daily_day7(),
        daily_chip_grey(atlas.texture),
        daily_chip(atlas.texture),
        daily_gem_grey(atlas.texture),
        daily_gem(atlas.texture),
        daily_item_bg_bigbrown(atlas.texture),
        daily_item_bg_biggrey(atlas.texture),
        daily_item_bg_brown(atlas.texture),
        daily_item_bg_grey(atlas.texture),
        daily_tick(atlas.texture),

        dialog_purple_close_down(atlas.ptexture),
        dialog_purple_penal(atlas.ptexture),

        dialog_blue_close_down(atlas.ptexture),
        dialog_blue_penal(atlas.ptexture),

        dialog_green_close_down(atlas.ptexture),
        dialog_green_penal(atlas.ptexture),

        dialog_red_close_down(atlas.ptexture),
        dialog_red_penal(atlas.ptexture),

        dialog_close(atlas.ptexture),
        dialog_white_bg(atlas.ptexture),

        dialog_background_white_border(atlas.ptexture),
        dialog_message_borderless(atlas.ptexture),

        rewards_claim_down(),
        rewards_claim(),

        achievement_bar_base(atlas.texture),
        achievement_bar_green(atlas.texture),
        achievement_gem(atlas.texture),
        achievement_chips(atlas.texture),
        achievement_trophy(atlas.texture),
        achievement_whitebase(atlas.gtexture),

        achievement0s0(atlas.texture),
        achievement0s10(atlas.texture),
        achievement0s20(atlas.texture),
        achievement0s30(atlas.texture),

        achievement1s0(atlas.texture),
        achievement1s10(atlas.texture),
        achievement1s20(atlas.texture),
        achievement1s30(atlas.texture),

        achievement2s0(atlas.texture),
        achievement2s10(atlas.texture),
        achievement2s20(atlas.texture),
        achievement2s30(atlas.texture),

        achievement3s0(atlas.texture),
        achievement3s10(atlas.texture),
        achievement3s20(atlas.texture),
        achievement3s30(atlas.texture),

        achievement4s0(atlas.texture),
        achievement4s10(atlas.texture),
        achievement4s20(atlas.texture),
        achievement4s30(atlas.texture),

        achievement5s0(atlas.texture),
        achievement5s10(atlas.texture),
        achievement5s20(atlas.texture),
        achievement5s30(atlas.texture),

        achievement6s0(atlas.texture),
        achievement6s10(atlas.texture),
        achievement6s20(atlas.texture),
        achievement6s30(atlas.texture),

        achievement7s0(atlas.texture),
        achievement7s10(atlas.texture),
        achievement7s20(atlas.texture),
        achievement7s30(atlas.texture),

        achievement8s0(atlas.texture),
        achievement8s10(atlas.texture),
        achievement8s20(atlas.texture),
        achievement8s30(atlas.texture),

        achievement9s0(atlas.texture),
        achievement9s10(atlas.texture),
        achievement9s20(atlas.texture),
        achievement9s30(atlas.texture),

        achievement10s0(atlas.texture),
        achievement10s10(atlas.texture),
        achievement10s20(atlas.texture),
        achievement10s30(atlas.texture);

        private final ResourceKey.Atlas atlasKey;

        region(){ atlasKey = null; }

        region(ResourceKey.Atlas atlas) { this.atlasKey = atlas; }

        @Override
        public ResourceKey.Atlas getAtlas(){
            // no atlas: locale atlas; atlas without path: locale p-atlas
            return atlasKey != null ?
                        (atlasKey.getPath() == null ?
                                BigTwoGame.getLocalePAtlas()
                                : atlasKey)
                        : BigTwoGame.getLocaleAtlas();
        }

        @Override
        public String getPath() {
            return null;
        }

        @Override
        public String getKey() {
            return name();
        }
    }

    public enum regions implements ResourceKey.Regions {
        simple__card(atlas.texture),
        simple2__card(atlas.texture),
        simple3__card(atlas.texture),
        cd(atlas.texture),
        perks_time(atlas.texture),
        chart_no(atlas.texture),
        event_profile_no(atlas.texture),
        ready_spotlight(atlas.texture),
        ;
        private final ResourceKey.Atlas atlasKey;
        regions(ResourceKey.Atlas atlas) {
            this.atlasKey = atlas;
        }

        @Override
        public ResourceKey.Atlas getAtlas(){ return atlasKey; }

        @Override
        public String getPath() {
            return null;
        }

        @Override
        public String getKey() {
            return name().replace("__", "/");
        }
    }

    public enum raw implements ResourceKey.Raw {
        combination("data/combination.json");

        private final String path;

        raw(String path){
            this.path = path;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public String getKey() { return name(); }
    }

    public enum texture implements ResourceKey.Texture {
        gametotal_catch2_logo("background/gametotal_catch2_logo{dpi}.png"),
        steal_empty_banner("background/steal_empty_banner{dpi}.png"),
        topup_empty_banner("background/topup_empty_banner{dpi}.png"),
        invitefriends_empty_banner("background/invitefriends_empty_banner{dpi}.png"),
        sp_mission_bg("background/sp_mission_bg{dpi}.png"),
        sp_rank_bg("background/sp_rank_bg{dpi}.png"),
        sp_rank_color_bg("background/sp_rank_color_bg{dpi}.png"),

        daily_background("background/daily_background{dpi}.png"),
        background_glow("background/background_glow{dpi}.png"),
        dim("background/dim{dpi}.png"),
        new_mainmenu("background/new_mainmenu{dpi}.jpg"),
        ig_sdk_res_background("background/ig_sdk_res_background{dpi}.jpg"),
        mainmenu_background("background/mainmenu_background{dpi}.jpg"),
        funlogic("background/funlogic{dpi}.png"),
        funloigiclogo("background/funloigiclogo{dpi}.png"),
        goplayplaylogo("background/goplayplaylogo{dpi}.png"),

        gametotal_background("background/gametotal_background{dpi}.png"),
        jointable_background("background/jointable_background{dpi}.png"),
        topup_background("background/topup_background{dpi}.png"),
        topup_bg("background/topup_bg{dpi}.png"),

        unlockrequirement_background("background/unlockrequirement_background{dpi}.png"),
        friendchart_background("background/friendchart_background{dpi}.png"),
        restoreenergy_background("background/restoreenergy_background{dpi}.png"),
        friendlist_bluebackground("background/friendlist_bluebackground{dpi}.png"),

        help_1("background/help_1{dpi}.png", true),
        help_2("background/help_2{dpi}.png", true),
        help_3("background/help_3{dpi}.png", true),
        help_4("background/help_4{dpi}.png", true),
        help_5("background/help_5{dpi}.png", true),
        help_6("background/help_6{dpi}.png", true),
        help_7("background/help_7{dpi}.png", true),
        help_8("background/help_8{dpi}.png", true),
        help_9("background/help_9{dpi}.png", true),
        help_10("background/help_10{dpi}.png", true),
        help_11("background/help_11{dpi}.png", true),

        waiting_bg("background/waiting_bg{dpi}.png"),

        // ranking
        bronze_bg_bottom("background/bronze_bg_bottom{dpi}.png"),
        diamond_bg_bottom("background/diamond_bg_bottom{dpi}.png"),
        gold_bg_bottom("background/gold_bg_bottom{dpi}.png"),
        silver_bg_bottom("background/silver_bg_bottom{dpi}.png"),
        levelup("background/levelup{dpi}.png"),
        loginpagelogo("background/loginpagelogo{dpi}.png"),

        friendchart_facebook_text("background/friendchart_facebook_text{dpi}.png", true),
        friendchart_invitefriends_text("background/friendchart_invitefriends_text{dpi}.png", true),
        friendchart_nofriends_small("background/friendchart_nofriends_small{dpi}.png", true),
        friendchart_nofriends_text("background/friendchart_nofriends_text{dpi}.png", true),
        ;

        // when set, the path is resolved from the locale background folder
        private boolean localeCheck = false;

        private final String path;

        texture(String path){
            this.path = path;
        }

        texture(String path, boolean localeCheck){
            this.path = path;
            this.localeCheck = localeCheck;
        }

        @Override
        public String getPath() { 
            return !localeCheck ?
                        path.replace("{dpi}",
                                        BigTwoGame.getDPI())
                        : path.replace("background/", 
                                        BigTwoGame.getLocaleBackgroundPath())
                                    .replace("{dpi}",
                                                BigTwoGame.getDPI());
        }

        @Override
        public String getKey() { return name(); }
    }

    public enum atlas implements ResourceKey.Atlas {
        main("texture/main.atlas"),
        gtexture("texture/gtexture{dpi}.atlas"),
        texture("texture/texture{dpi}.atlas"),
        ptexture("texture/ptexture{dpi}.atlas"),
        mainmenu("texture/mainmenu{dpi}.atlas"),
        ranking("texture/ranking{dpi}.atlas"),
        mission("texture/mission{dpi}.atlas"),
        game("texture/game{dpi}.atlas"),
        popup("texture/popup{dpi}.atlas"),

        // no path: regions on it resolve to the locale p-atlas
        ptexture_lang(null),
        // localized atlas
        texture_en_US("lang/en_US/texture/texture{dpi}.atlas"),
        texture_zh_CN("lang/zh_CN/texture/texture{dpi}.atlas"),
        texture_ms_MY("lang/ms_MY/texture/texture{dpi}.atlas"),
        texture_zh_TW("lang/zh_TW/texture/texture{dpi}.atlas"),
        texture_in_ID("lang/in_ID/texture/texture{dpi}.atlas"),

        ptexture_en_US("lang/en_US/texture/ptexture{dpi}.atlas"),
        ptexture_zh_CN("lang/zh_CN/texture/ptexture{dpi}.atlas"),
        ptexture_ms_MY("lang/ms_MY/texture/ptexture{dpi}.atlas"),
        ptexture_zh_TW("lang/zh_TW/texture/ptexture{dpi}.atlas"),
        ptexture_in_ID("lang/in_ID/texture/ptexture{dpi}.atlas");

        private final String path;

        atlas(String path){
            this.path = path;
        }

        @Override
        public String getPath() {
            return path == null ? null
                    : path.replace("{dpi}", BigTwoGame.getDPI());
        }

        @Override
        public String getKey() { return name(); }
    }

    public enum bitmapFont implements ResourceKey.BitmapFont {

        font_number_48("font/font_number-{dpi}.fnt", 48),
        font_number_32("font/font_number-{dpi}.fnt", 32),
        font_number_24("font/font_number-{dpi}.fnt", 24),
        font_number_18("font/font_number-{dpi}.fnt", 18);

        private final String path;

        // expected size
        private final int size;

        // maps "<dpi>-<expected size>" to the font file size for that dpi
        private static Map<String, Integer> dpi2size = null;

        bitmapFont (String path, int size){
            this.path = path;
            this.size = size;
        }

        private void init(){
            if(dpi2size == null){
                dpi2size = new HashMap<String, Integer>();
                dpi2size.put("_xdpi-48", 48);
                dpi2size.put("_xdpi-32", 32);
                dpi2size.put("_xdpi-24", 24);
                dpi2size.put("_xdpi-18", 18);

                dpi2size.put("_hdpi-48", 36);
                dpi2size.put("_hdpi-32", 27);
                dpi2size.put("_hdpi-24", 18);
                dpi2size.put("_hdpi-18", 12);

                dpi2size.put("_mdpi-48", 24);
                dpi2size.put("_mdpi-32", 18);
                dpi2size.put("_mdpi-24", 12);
                dpi2size.put("_mdpi-18", 12);

                dpi2size.put("_ldpi-48", 12);
                dpi2size.put("_ldpi-32", 9);
                dpi2size.put("_ldpi-24", 9);
                dpi2size.put("_ldpi-18", 9);
            }
        }

        @Override
        public String getKey() {
            init();
            return path.replace("{dpi}", dpi2size.get(BigTwoGame.getDPI() + "-" + size) + "");
        }

        @Override
        public String getPath() {
            init();
            return path.replace("{dpi}", dpi2size.get(BigTwoGame.getDPI() + "-" + size) + "");
        }
    }

    public enum praticle implements ResourceKey.Particle {
        fireworks("particle/fireworks.d", atlas.texture);

        private final ResourceKey.Atlas atlasKey;
        private final String path;

        praticle(String path, ResourceKey.Atlas atlas){
            this.atlasKey = atlas; this.path = path;
        }

        @Override
        public ResourceKey.Atlas getAtlas(){ return atlasKey; }

        @Override
        public String getKey() { return path; }

        @Override
        public String getPath() { return path; }
    }

    public enum sound implements ResourceKey.Sound {
        button("sound/button.mp3", 1000),
        card_1("sound/card_1.mp3",1000),
        pass_f("sound/pass_f.mp3", 1000),
        pass_m("sound/pass_m.mp3", 1000),
        win("sound/win.mp3", 5000),
        last_card_f("sound/last_card_f.mp3", 1300),
        last_card_m("sound/last_card_m.mp3", 1300),
        coin("sound/coin.mp3", 4000)
        ;

        private final String path;
        private final long duration;

        sound(String path, long duration) { this.path = path; this.duration = duration;
        }

        @Override
        public long getDuration() { return duration; }

        @Override
        public String getPath() { return path; }

        @Override
        public String getKey() {
            return name();
        }
    }

    public enum strings implements ResourceKey.Strings {
        lang_folder,
        unable_to_read_image,
        unknown_error,
        wallet_response_error,
        wallet_generate_request_failed,
        wallet_error_call,
        congratulations,
        invite_sent,
        request_timeout,
        request_sent,
        bailed_out,
        label_lobby_ranking,
        message_return_mainmenu,
        energy_restored,
        rules_regulation,
        guest_login,
        facebook_login,
        label_connect_facebook,
        label_bets,
        title_unlock,
        title_start_match,
        message_multiplier_info,
        message_insufficient_gems,
        label_multiplier,
        update_available,
        title_bankrupt,
        message_bailout,
        label_you_win,
        label_total_chip,
        message_exit_game,
        label_you_lose,
        label_penalty,
        label_multiplier_2,
        message_not_enough_chips,
        label_card_win,
        label_rokets,
        coming_soon,
        topup_success,
        title_profile,
        message_specify_name,
        label_name,
        label_gender,
        label_total_win,
        label_total_lose,
        label_total_match,
        label_rank,
        label_music,
        label_sound_effect,
        label_vibrate,
        label_card_cover,
        label_card_design,
        title_topup,
        label_justnow,
        label_minutes_ago,
        label_an_hour_ago,
        label_hours_ago,
        label_yesterday,
        label_days_ago,
        label_a_minutes_ago,
        message_failed_news,
        title_news,
        label_select_all,
        message_failed_to_load_friend_list,
        title_restore_energy,
        title_steal,
        label_current_energy,
        label_retrun_to_mainmenu,
        label_lobby,
        label_exp,
        label_gems,
        label_chips,
        message_waiting,
        message_game_starting,
        label_current_rank,
        global_ranking,
        failed_to_load_chart,
        connecting_server,
        title_setting,
        wallet_not_available,
        facebook_login_failed,
        facebook_login_failed2,
        ERR_NO_DIAMOND_THREE,
        ERR_CANNOT_CHANGE_CARD_SEQUENCE,
        ERR_ALREADY_LINKED,
        ERR_NOT_GUEST_ACCOUNT,
        ERR_FACEBOOK_ACCOUNT_EXISTS,
        ERR_UNAUTHORIZED_TOKEN,
        ERR_NOT_ENOUGH_GEMS,
        ERR_UNABLE_TO_DECODE_JSON,
        ERR_LOCK_UNABLE_TO_LOCK,
        ERR_UPDATE_FAILED,
        ERR_GAME_LOGIC_FLOW_INCOMPLETE,
        ERR_UPLOAD_FAILED,
        ERR_TABLE_NOT_FOUND,
        ERR_DATA_NOT_FOUND,
        ERR_MATCH_NOT_FOUND,
        ERR_WRONG_MATCH_ID,
        ERR_WRONG_GAME_PROGRESS_SEQUENCE,
        ERR_MATCH_IN_PROGRESS,
        ERR_READY_TIMEOUT,
        ERR_GAME_PROGRESS_NOT_FOUND,
        ERR_INVALID_GAME_PROGRESS,
        ERR_UNFINISHED_MATCH,
        ERR_NOT_ENOUGH_CHIP,
        ERR_PLAYER_NOT_FOUND,
        ERR_UNAUTHORIZED_REQUEST,
        ERR_WRONG_HAND_TYPE,
        ERR_WRONG_HAND_WEIGHT,
        ERR_HAND_CARD_NOT_IN_DECK,
        ERR_INVALID_USERNAME_OR_PASSWORD,
        MAX,
        ERR_CONNECTION_FAILED,
        ERR_TRANSACTION_NOT_FOUND,
        ERR_UNKNOWN,
        ERR_PAYMENT_CHANNEL_NOT_READY,
        ERR_ACHIEVEMENT_NOT_FOUND,
        ERR_ACHIEVEMENT_UNCLAIMABLE,
        ERR_ACHIEVEMENT_NA,
        BUSY,
        ERR_REFERRAL_EXISTS,
        ERR_REFERRAL_CANNOT_CLAIM_OWN_CODE,
        ERR_REFERRAL_REFERRED,
        ERR_REDEMPTION_CODE_DEPLETED,
        ERR_REDEMPTION_CODE_EXPIRED,
        ERR_REDEMPTION_CODE_NOT_FOUND,
        ERR_REDEMPTION_CODE_CLAIMED,
        label_bailout_option1,
        label_bailout_option2,
        label_bailout_option3,
        label_winning_streak,
        title_day_1,
        title_day_2,
        title_day_3,
        title_day_4,
        title_day_5,
        title_day_6,
        title_day_7,
        label_daily_claimed,
        label_daily_tap,
        REWARDS,
        title_global_ranking,
        title_daily_max_factor,
        title_weekly_max_factor,
        label_days,
        label_hours,
        label_minutes,
        label_seconds,
        label_survivor,
        label_max_factor,
        label_min_max_factor,
        label_my_max_factor,
        label_min_chips,
        label_my_chips,
        facebook_login_link,
        guest_login_link,
        title_rewards,
        message_maintenance,
        title_notification,
        notification_daily,
        message_shared,
        label_canceled,
        notification_energy,
        title_achievement,
        title_daily_signin,
        message_daily_reward_reset,
        message_daily_reward_1,
        message_daily_reward_2,
        label_notification,
        message_disconnected,
        label_reward,
        label_facebook_posting,
        label_ready,
        message_reconnect,
        message_match_finished,
        message_unable_reconnect,
        message_resume_match,
        label_more_info,
        title_king_of_big2,
        message_event_end,
        label_time_perk_ends,
        label_message,
        label_timer_off,
        label_timer_on,
        label_top5,
        label_mystats,
        label_best_match,
        label_event_ended,
        label_event_time,
        label_top3,
        label_4to30,
        tip_wifi,
        title_mail,
        label_sender,
        label_subject,
        label_card_left,
        label_total_score,
        label_ends_in,
        label_progress,
        label_mission_reset,
        message_restart_app,
        label_multiplier_short,
        label_start,
        label_change_card,
        label_card,
        label_change,
        message_robot,
        message_change_card,
        message_unlock_change_card,
        message_unlock_multiplier,
        label_unlock_now,
        label_free,
        ERR_CANNOT_SKIP_LOBBY,
        label_top_trophy,
        label_top_chips,
        label_order_of_suit,
        label_card_penalty,
        label_chart_refresh_message,
        notification_king,
        title_select_ranking,
        message_select_ranking,
        achievement_title_0,
        achievement_title_1,
        achievement_title_2,
        achievement_title_3,
        achievement_title_4,
        achievement_title_5,
        achievement_title_6,
        achievement_title_7,
        achievement_title_8,
        achievement_title_9,
        achievement_title_10,
        achievement_msg_0,
        achievement_msg_1,
        achievement_msg_2,
        achievement_msg_3,
        achievement_msg_4,
        achievement_msg_5,
        achievement_msg_6,
        achievement_msg_7,
        achievement_msg_8,
        achievement_msg_9,
        achievement_msg_10,
        message_referral,
        label_back,
        fan_page_url,
        label_starts_in,
        ;

        public String getKey(){ return toString(); }

        public String getPath() { return toString(); }
    }
}
