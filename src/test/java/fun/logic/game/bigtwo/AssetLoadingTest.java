/*
 * Runs the game's asset loading inside a headless libGDX application, then checks that every
 * atlas, texture, font, sound, string, region and indexed sequence named by R can be found in
 * Resources. GL is mocked, and internal files are read from src/main/assets. The listener's create
 * queues the loading. Its render drives Resources.update on every frame until the loaded count has
 * stayed the same for more than 1.5 s, then opens a latch that the test thread waits on. Any
 * throwable caught on the application thread is stored and thrown again on the test thread. The
 * finally block exits the application and waits up to 10 s for the game's dispose.
 */
package fun.logic.game.bigtwo;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import fun.logic.common.libgdx.adapter.AnalyticAdapter;
import fun.logic.common.libgdx.adapter.FacebookAdapter;
import fun.logic.common.libgdx.adapter.GameEventAdapter;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.game.bigtwo.asset.R;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

/**
 * The loading job: the game's own initAssetManager and preInitGame queue the shipped assets
 * (xdpi, en_US) into Resources, and everything R names then resolves.
 */
public class AssetLoadingTest {

    /** The regions the game draws with Resources.getNinePatch. */
    private static final List<String> NINE_PATCHES = Arrays.asList((
            "progressbar_white progressbar_blue dialog_background_white_border dialog_blue_penal "
            + "dialog_message_borderless dialog_purple_penal dialog_red_penal dialog_white_bg ranking_background "
            + "achievement_bar_base achievement_bar_green friendchart_invitefriend_bottompanel "
            + "gametable_profile_center gametable_profile_left gametable_profile_right help_background "
            + "join_blackpanel join_loadingbar join_loadingbase mail_big mail_fillingtext mainmenu_bottombar "
            + "mainmenu_energybar mainmenu_levelupbar mainmenu_newbar popup_title progress_base progress_yellow "
            + "ranking_popup_bg ranking_row_black ranking_row_white readypage_btn_return readypage_btn_returndim "
            + "readypage_whitepanel textfield textfield_highlight").split(" "));

    /** Frames each indexed sequence must hold (cd: seconds left of a countdown). */
    private static final Map<R.regions, Integer> SEQUENCE_SIZE = new HashMap<>();

    static {
        // Sizes are checked by index: frame i must exist and carry index i. So 52 means indices 0
        // through 51 with no gap.
        SEQUENCE_SIZE.put(R.regions.simple__card, 52);
        SEQUENCE_SIZE.put(R.regions.simple2__card, 52);
        SEQUENCE_SIZE.put(R.regions.simple3__card, 52);
        SEQUENCE_SIZE.put(R.regions.cd, 21);
        SEQUENCE_SIZE.put(R.regions.perks_time, 10);
        SEQUENCE_SIZE.put(R.regions.chart_no, 10);
        SEQUENCE_SIZE.put(R.regions.event_profile_no, 10);
        SEQUENCE_SIZE.put(R.regions.ready_spotlight, 4);
    }

    @Test(timeout = 120000)
    public void loadsEveryAssetThatRNames() throws Throwable {
        // Opened once, either when loading settles or when create or render catches a throwable,
        // so an exception can never leave the test thread waiting until the timeout.
        final CountDownLatch loaded = new CountDownLatch(1);
        final CountDownLatch disposed = new CountDownLatch(1);
        // Set only on the application thread and read only after loaded is open.
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        // A one-element array, because the anonymous listener needs an effectively final holder to
        // assign the game in create and read it in dispose.
        final BigTwoGame[] game = new BigTwoGame[1];

        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {
            // Starts at -1 so the first settled frame always differs from it and starts the quiet
            // timer.
            private int mLastCount = -1;
            private long mQuietSince = 0;

            @Override
            public void create() {
                // A Mockito mock, so GL calls made while building textures do nothing and return
                // default values, with no graphics context.
                Gdx.gl = Gdx.gl20 = mock(GL20.class);
                // Only internal lookups are replaced; every other file type still goes to the
                // headless backend's Files.
                Gdx.files = new AssetFiles(Gdx.files);
                // width and height -1 choose the xdpi set, as the desktop start does
                game[0] = new BigTwoGame("desktop", "test", mock(FacebookAdapter.class),
                        mock(GameEventAdapter.class), mock(AnalyticAdapter.class), Locale.US, -1, -1,
                        "-assettest", BigTwoGame.FLAVORS.global);
                game[0].initThreadPool();
                try {
                    game[0].initAssetManager();
                    BigTwoGame.preInitGame();
                } catch (Throwable t) {
                    // The latch is also opened on failure, so await returns and the stored
                    // throwable is thrown.
                    failure.set(t);
                    loaded.countDown();
                }
            }

            @Override
            public void render() {
                // Once loading is done, frames return at once, so the render thread no longer
                // touches Resources while the test thread checks it.
                if (loaded.getCount() == 0) {
                    return;
                }
                try {
                    // the folder scans queue their files from posted runnables, so loading is
                    // done once the queue has stayed empty for a while (LoadingScreen waits 2 s)
                    if (Resources.getInstance().update() && BigTwoGame.isConfigUpdated()) {
                        int count = Resources.getInstance().getLoadedAssets();
                        // Example: a count of 40 read at 0 s and again at 1.6 s opens the latch; a
                        // count of 41 in between restarts the 1.5 s wait.
                        if (count != mLastCount) {
                            mLastCount = count;
                            mQuietSince = System.currentTimeMillis();
                        } else if (System.currentTimeMillis() - mQuietSince > 1500) {
                            loaded.countDown();
                        }
                    }
                } catch (Throwable t) {
                    failure.set(t);
                    loaded.countDown();
                }
            }

            @Override
            public void dispose() {
                try {
                    game[0].dispose();
                } finally {
                    disposed.countDown();
                }
            }
        });

        try {
            // No timeout here; the test's 120 s timeout bounds the wait.
            loaded.await();
            if (failure.get() != null) {
                throw failure.get();
            }
            List<String> missing = new ArrayList<>();

            for (R.atlas atlas : R.atlas.values()) {
                String path = atlas.getPath();
                // Atlases under lang/ are per locale, and only the en_US ones are expected because
                // the game starts with Locale.US. Null paths are skipped.
                if (path != null && (!path.startsWith("lang/") || path.contains("/en_US/"))
                        && !Resources.isLoaded(atlas)) {
                    missing.add(path);
                }
            }
            for (R.texture texture : R.texture.values()) {
                if (!Resources.isLoaded(texture)) {
                    missing.add(texture.getPath());
                }
            }
            for (R.bitmapFont font : R.bitmapFont.values()) {
                if (Resources.getBitmapFont(font) == null) {
                    missing.add(font.getPath());
                }
            }
            for (R.sound sound : R.sound.values()) {
                if (!Resources.getInstance().isLoaded(sound.getPath())) {
                    missing.add(sound.getPath());
                }
            }
            for (R.strings key : R.strings.values()) {
                // An empty string counts as a missing key.
                if (Resources.getString(key).isEmpty()) {
                    missing.add("string " + key);
                }
            }
            // Comparing the list's text puts every missing path in the failure message.
            assertEquals("files or strings not loaded", "[]", missing.toString());

            // Because the assert above passed, missing is empty here, so the same list now gathers
            // region failures.
            for (R.region region : R.region.values()) {
                if (Resources.getRegion(region) == null) {
                    missing.add("region " + region);
                }
            }
            for (Map.Entry<R.regions, Integer> sequence : SEQUENCE_SIZE.entrySet()) {
                Array<TextureAtlas.AtlasRegion> frames = Resources.getRegions(sequence.getKey());
                for (int i = 0; i < sequence.getValue(); i++) {
                    // Stops at the first gap. Example: if cd held only 20 frames, it would fail at
                    // i = 20 and report "cd 20" once.
                    if (frames.size <= i || frames.get(i).index != i) {
                        missing.add(sequence.getKey().getKey() + " " + i);
                        break;
                    }
                }
            }
            assertEquals("regions not found", "[]", missing.toString());

            // the nine-patches have their splits, the fireworks find their image, the music is there
            for (String name : NINE_PATCHES) {
                // valueOf throws for a name that is not an R.region constant. The loop passes only
                // if every lookup returns without throwing.
                Resources.getNinePatch(R.region.valueOf(name));
            }
            assertTrue(Resources.getParticle(R.praticle.fireworks).getEmitters().size > 0);
            // Gdx.files is the AssetFiles wrapper here, so this checks the file under
            // src/main/assets.
            assertTrue(Gdx.files.internal("music/game_bg.mp3").exists());
            assertEquals("en_US", BigTwoGame.getLocale());
            assertNotNull("data/config.json read", BigTwoGame.getClientConfig());

            // bytes set for a raw key are what getRaw gives, not the file's
            byte[] set = "[]".getBytes();
            Resources.set(R.raw.combination, set);
            // assertArrayEquals compares contents, so equal bytes pass even if getRaw returns
            // another array.
            assertArrayEquals(set, Resources.getRaw(R.raw.combination));
            // a file that fails to load goes to the error listener, and loading goes on without it
            Resources.getInstance().load("texture/not_shipped.png", Texture.class);
            // Blocks on this thread until the queue drains. The test relies on it returning rather
            // than throwing for the missing file.
            Resources.getInstance().finishLoading();
            assertFalse(Resources.getInstance().isLoaded("texture/not_shipped.png"));
        } finally {
            // exit stops the application loop, and dispose runs on the application thread and
            // opens disposed. The 10 s bound keeps a hung dispose from blocking the test longer
            // than that.
            app.exit();
            disposed.await(10, TimeUnit.SECONDS);
        }
    }

    /** Internal files come from src/main/assets, the working directory of the desktop start. */
    private static class AssetFiles implements Files {
        /**
         * The backend's own Files, used for every non-internal type.
         */
        private final Files mFiles;

        AssetFiles(Files files) {
            mFiles = files;
        }

        @Override
        public FileHandle getFileHandle(String path, FileType type) {
            // Internal requests made through getFileHandle also get an AssetHandle, the same as
            // calls to internal.
            return type == FileType.Internal ? internal(path) : mFiles.getFileHandle(path, type);
        }

        @Override
        public FileHandle internal(String path) {
            // The handle keeps the given relative path, so path() and name() still match the asset
            // names that loaders and R use.
            return new AssetHandle(new File(path));
        }

        @Override
        public FileHandle classpath(String path) {
            return mFiles.classpath(path);
        }

        @Override
        public FileHandle external(String path) {
            return mFiles.external(path);
        }

        @Override
        public FileHandle absolute(String path) {
            return mFiles.absolute(path);
        }

        @Override
        public FileHandle local(String path) {
            return mFiles.local(path);
        }

        @Override
        public String getExternalStoragePath() {
            return mFiles.getExternalStoragePath();
        }

        @Override
        public boolean isExternalStorageAvailable() {
            return mFiles.isExternalStorageAvailable();
        }

        @Override
        public String getLocalStoragePath() {
            return mFiles.getLocalStoragePath();
        }

        @Override
        public boolean isLocalStorageAvailable() {
            return mFiles.isLocalStorageAvailable();
        }
    }

    /** An internal file whose path stays relative, read from src/main/assets. */
    private static class AssetHandle extends FileHandle {
        AssetHandle(File file) {
            super(file, Files.FileType.Internal);
        }

        @Override
        public File file() {
            // FileHandle reads and existence checks go through file(), so only they see the
            // src/main/assets prefix; path() stays relative.
            return new File("src/main/assets", file.getPath());
        }

        @Override
        public FileHandle child(String name) {
            // new File(new File(""), name) would resolve against the file system root. So an empty
            // path counts as the top level, and the child keeps just its name.
            return new AssetHandle(file.getPath().isEmpty() ? new File(name) : new File(file, name));
        }

        @Override
        public FileHandle sibling(String name) {
            // A top-level file has a null parent, and File(null, name) is the bare name, so its
            // siblings also stay top-level.
            return new AssetHandle(new File(file.getParent(), name));
        }

        @Override
        public FileHandle parent() {
            File parent = file.getParentFile();
            // The parent of a top-level file becomes the empty path, which child treats as the top
            // level.
            return new AssetHandle(parent == null ? new File("") : parent);
        }
    }
}
