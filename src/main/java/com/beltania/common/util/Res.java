/*
 * Turns resource names into ids of the app's package at run time through getIdentifier, using the
 * context in StaticHolder. The public int fields are resolved once, when the class is first used,
 * so StaticHolder.setContext must have run before then; each field holds 0 when the app has no
 * such resource. getString then turns an id, or a name, into text, answering null instead of
 * throwing for 0 or an unknown id.
 */
package com.beltania.common.util;

import android.content.Context;
import android.content.res.Resources;

import com.beltania.common.app.StaticHolder;

/**
 * The app's resources by name, looked up at run time in the package of the context that
 * StaticHolder holds: the SDK is built apart from the app, so it cannot use the app's R.
 */
public class Res {

    /**
     * Resource types, named as Android names them.
     */
    public enum Type {
        /**
         * Lower-case on purpose: getResid passes name() as the resource type, so each constant
         * must spell the type exactly as Android does, such as "layout" or "string".
         */
        string, drawable, id, layout, style
    }

    /**
     * Each of these initializers calls getResid during class initialization, so they are computed
     * once per process and not looked up again, even if the context changes later.
     */
    public static int ig_login_layout = getResid("ig_login_layout", Type.layout);
    public static int IGHelperActivityLogin = getResid("IGHelperActivityLogin", Type.style);

    /**
     * String resources; pass these to getString, which answers null when a field is 0.
     */
    public static int _SDK_FBAPPID_ = getResid("_SDK_FBAPPID_", Type.string);
    public static int ig_sdk_button_contact_alt = getResid("ig_sdk_button_contact_alt", Type.string);
    public static int ig_sdk_text_button_other = getResid("ig_sdk_text_button_other", Type.string);
    public static int ig_sdk_text_button_other_selected = getResid("ig_sdk_text_button_other_selected", Type.string);
    public static int ig_sdk_text_msg_email_invalid = getResid("ig_sdk_text_msg_email_invalid", Type.string);
    public static int ig_sdk_text_msg_err_3023 = getResid("ig_sdk_text_msg_err_3023", Type.string);
    public static int ig_sdk_text_msg_error_code = getResid("ig_sdk_text_msg_error_code", Type.string);
    public static int ig_sdk_text_msg_invalid_email_password = getResid("ig_sdk_text_msg_invalid_email_password", Type.string);
    public static int ig_sdk_text_msg_loading = getResid("ig_sdk_text_msg_loading", Type.string);
    public static int ig_sdk_text_msg_nointernet = getResid("ig_sdk_text_msg_nointernet", Type.string);
    public static int ig_sdk_text_msg_password_length = getResid("ig_sdk_text_msg_password_length", Type.string);
    public static int ig_sdk_text_msg_password_not_match = getResid("ig_sdk_text_msg_password_not_match", Type.string);
    public static int ig_sdk_text_msg_recovery_email_success = getResid("ig_sdk_text_msg_recovery_email_success", Type.string);
    public static int ig_sdk_text_update = getResid("ig_sdk_text_update", Type.string);
    public static int ig_sdk_text_update_message = getResid("ig_sdk_text_update_message", Type.string);
    public static int ig_sdk_gmId_global = getResid("ig_sdk_gmId_global", Type.string);
    public static int ig_sdk_gmId_indo = getResid("ig_sdk_gmId_indo", Type.string);
    public static int ig_sdk_contactUs_email_global = getResid("ig_sdk_contactUs_email_global", Type.string);
    public static int ig_sdk_contactUs_email_indo = getResid("ig_sdk_contactUs_email_indo", Type.string);

    /**
     * View ids looked up the same way; each is 0 when the app defines no such id.
     */
    public static int ig_sdk_background_image = getResid("ig_sdk_background_image", Type.id);
    public static int ig_sdk_background_image_2 = getResid("ig_sdk_background_image_2", Type.id);
    public static int ig_sdk_button_cancel_layout = getResid("ig_sdk_button_cancel_layout", Type.id);
    public static int ig_sdk_button_contact_email = getResid("ig_sdk_button_contact_email", Type.id);
    public static int ig_sdk_button_contact_email_ingame = getResid("ig_sdk_button_contact_email_ingame", Type.id);
    public static int ig_sdk_button_contact_us = getResid("ig_sdk_button_contact_us", Type.id);
    public static int ig_sdk_button_email = getResid("ig_sdk_button_email", Type.id);
    public static int ig_sdk_button_email_forgot = getResid("ig_sdk_button_email_forgot", Type.id);
    public static int ig_sdk_button_email_login = getResid("ig_sdk_button_email_login", Type.id);
    public static int ig_sdk_button_email_register = getResid("ig_sdk_button_email_register", Type.id);
    public static int ig_sdk_button_email_tie = getResid("ig_sdk_button_email_tie", Type.id);
    public static int ig_sdk_button_facebook = getResid("ig_sdk_button_facebook", Type.id);
    public static int ig_sdk_button_facebook_tie = getResid("ig_sdk_button_facebook_tie", Type.id);
    public static int ig_sdk_button_fanPage_ingame = getResid("ig_sdk_button_fanPage_ingame", Type.id);
    public static int ig_sdk_button_help = getResid("ig_sdk_button_help", Type.id);
    public static int ig_sdk_button_messenger = getResid("ig_sdk_button_messenger", Type.id);
    public static int ig_sdk_button_messenger_ingame = getResid("ig_sdk_button_messenger_ingame", Type.id);
    public static int ig_sdk_button_other = getResid("ig_sdk_button_other", Type.id);
    public static int ig_sdk_button_playnow = getResid("ig_sdk_button_playnow", Type.id);
    public static int ig_sdk_button_website = getResid("ig_sdk_button_website", Type.id);
    public static int ig_sdk_email_form = getResid("ig_sdk_email_form", Type.id);
    public static int ig_sdk_email_register_form = getResid("ig_sdk_email_register_form", Type.id);
    public static int ig_sdk_form_contact_us = getResid("ig_sdk_form_contact_us", Type.id);
    public static int ig_sdk_form_contact_us_ingame = getResid("ig_sdk_form_contact_us_ingame", Type.id);
    public static int ig_sdk_input_email = getResid("ig_sdk_input_email", Type.id);
    public static int ig_sdk_input_password = getResid("ig_sdk_input_password", Type.id);
    public static int ig_sdk_input_register_email = getResid("ig_sdk_input_register_email", Type.id);
    public static int ig_sdk_login_form = getResid("ig_sdk_login_form", Type.id);
    public static int ig_sdk_login_form_facebook = getResid("ig_sdk_login_form_facebook", Type.id);
    public static int ig_sdk_login_form_other = getResid("ig_sdk_login_form_other", Type.id);
    public static int ig_sdk_options_menu = getResid("ig_sdk_options_menu", Type.id);
    public static int ig_sdk_recover_email = getResid("ig_sdk_recover_email", Type.id);
    public static int ig_sdk_recover_form = getResid("ig_sdk_recover_form", Type.id);
    public static int ig_sdk_recover_recover = getResid("ig_sdk_recover_recover", Type.id);
    public static int ig_sdk_registar_register = getResid("ig_sdk_registar_register", Type.id);
    public static int ig_sdk_register_password = getResid("ig_sdk_register_password", Type.id);
    public static int ig_sdk_register_password_2 = getResid("ig_sdk_register_password_2", Type.id);

    /**
     * @return the id of the named resource, or 0 when the app has none
     */
    public static int getResid(String name, Type type) {
        // Needs StaticHolder's context set; with null this throws, and a throw inside a static
        // field's initializer makes Res fail to initialize.
        Context context = StaticHolder.getContext();
        // Searches the app's own package only; for example ("ig_sdk_text_update", Type.string)
        // becomes getIdentifier("ig_sdk_text_update", "string", package), giving that string's id
        // or 0.
        return context.getResources().getIdentifier(name, type.name(), context.getPackageName());
    }

    /**
     * @return the string, or null when the id is 0 or names no string
     */
    public static String getString(int resId) {
        // 0 is what getResid gives for a missing name, so it is answered as null before the
        // resources are asked.
        if (resId == 0) {
            return null;
        }
        try {
            // An id that belongs to no resource, or to one that is not a string, throws
            // NotFoundException, which also ends as null.
            return StaticHolder.getContext().getString(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Looks the name up on each call rather than caching it; a missing name gives id 0 and so
     * null, for example getString("_SDK_GAMEID_") when the app defines no such string.
     */
    public static String getString(String name) {
        return getString(getResid(name, Type.string));
    }
}
