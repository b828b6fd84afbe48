/*
 * Supplies the desktop side of the game's platform interface. Store, notification, update and
 * rating hooks only write log lines. Text and avatar images are drawn with Java2D and encoded to
 * PNG or JPEG bytes through toBytes. Settings are kept as one UTF-8 file per id under the game's
 * working directory. The avatar picker runs on its own thread and hands its result to pick, which
 * delivers it on the libGDX render thread. Purchases are answered by DesktopBilling.pay, and
 * ending the game exits the libGDX application.
 */
package fun.logic.game.bigtwo.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;

import fun.logic.common.libgdx.adapter.GameEventAdapter;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.util.io.FileUtils;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.android.BuildConfig;
import fun.logic.game.bigtwo.asset.R;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

/**
 * The desktop's platform: what AndroidLauncher does for Android, in desktop terms.
 */
public class DesktopGameEventAdapter implements GameEventAdapter {

    private static final Logger logger = LoggerFactory.getLogger(DesktopGameEventAdapter.class);

    /**
     * System property naming the image that the avatar picker takes instead of asking with a file dialog.
     */
    public static final String AVATAR_FILE = "bigtwo.avatar";

    @Override
    public void consume(@NotNull String productID) {
        logger.info("consume " + productID);
    }

    @Override
    public void onGameStarted() {
        logger.info("Game Started");
    }

    @Override
    public void onGameEnded() {
        logger.info("Game Ended");
        // Ends the libGDX loop. DesktopLauncher's main then returns from the blocking application
        // constructor and calls System.exit.
        Gdx.app.exit();
    }

    @Override
    public void scheduleNotification(long time, String id, String title, String body) {
        logger.info("notification " + id + " at " + time + ": " + title + " - " + body);
    }

    @Override
    public void cancelNotification(String id) {
        logger.info("notification " + id + " cancelled");
    }

    @Override
    public Pixmap getTextGwt(String text, int fontSize, int color, boolean fontBold, boolean shadow) {
        return null;
    }

    /**
     * Renders the text to PNG bytes. The colour is libGDX's packed ABGR.
     */
    @Override
    public byte[] getText(String text, int fontSize, int color, boolean fontBold, boolean shadow) {
        try {
            // Sizes below 1 are raised to 1, so Font always gets a positive size.
            Font font = new Font(Font.SANS_SERIF, fontBold ? Font.BOLD : Font.PLAIN, Math.max(fontSize, 1));
            // A throwaway 1x1 image only provides a Graphics2D to measure with, because the final
            // image size is known only after every line has been measured.
            Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
            FontMetrics metrics = measure.getFontMetrics(font);
            measure.dispose();
            // Each newline starts a new row. split drops trailing empty strings, so "a\n" gives
            // one row, while empty text still gives a single empty row.
            String[] lines = text.split("\n");
            int offset = BigTwoGame.getDPI().equals("_mdpi") ? 1 : 2;
            int width = 1;
            for (String line : lines) {
                // The width is the widest line plus 3 pixels, plus the shadow shift: a 100-pixel
                // line with a shadow at mdpi gives 104. The floor of 1 keeps BufferedImage from
                // getting a zero width.
                width = Math.max(width, metrics.stringWidth(line) + 3 + (shadow ? offset : 0));
            }
            int lineHeight = metrics.getHeight();
            // Every row takes the font's full height, so three rows of height 20 make a 60-pixel
            // image; the floor of 1 again avoids a zero size.
            BufferedImage image = new BufferedImage(width, Math.max(lineHeight * lines.length, 1), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(font);
            com.badlogic.gdx.graphics.Color gdxColor = new com.badlogic.gdx.graphics.Color();
            // Unpacks the packed ABGR int into float channels from 0 to 1, which the float
            // constructor of java.awt.Color takes below.
            com.badlogic.gdx.graphics.Color.abgr8888ToColor(gdxColor, color);
            // The first baseline sits one ascent down, so the tallest glyphs start at the top
            // edge.
            int y = metrics.getAscent();
            for (String line : lines) {
                // The shadow is drawn first, shifted right and down, so the coloured text is
                // painted over it.
                if (shadow) {
                    g.setColor(Color.BLACK);
                    g.drawString(line, offset, y + offset);
                }
                g.setColor(new Color(gdxColor.r, gdxColor.g, gdxColor.b, gdxColor.a));
                g.drawString(line, 0, y);
                y += lineHeight;
            }
            g.dispose();
            return toBytes(image, "png");
        } catch (Exception e) {
            logger.error("getText", e);
            // Any failure still returns a valid PNG of one transparent pixel, so the caller always
            // gets image bytes.
            return toBytes(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "png");
        }
    }

    @Override
    public byte[] getPngToJpgBytes(String path) {
        try {
            BufferedImage png = ImageIO.read(new File(path));
            // JPEG has no alpha, so the image is copied onto an opaque RGB canvas; transparent
            // areas keep the canvas's initial black.
            BufferedImage rgb = new BufferedImage(png.getWidth(), png.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(png, 0, 0, null);
            g.dispose();
            return toBytes(rgb, "jpg");
        } catch (Exception e) {
            logger.error("getPngToJpgBytes", e);
            // An unreadable file makes ImageIO.read return null, and png.getWidth then throws.
            // That case, like an I/O error, is logged and gives null.
            return null;
        }
    }

    @Override
    public String getGameVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * @return false when the server asks for a newer version than this one
     */
    @Override
    public boolean checkGameVersion(int versionCode, @NotNull String versionName) {
        // The build's version code must be at least the server's: a server code of 12 against a
        // build code of 11 gives false, and 11 or lower gives true.
        return versionCode <= BuildConfig.VERSION_CODE;
    }

    @Override
    public void clientUpdate() {
        logger.info("client update: get the new version of the game");
    }

    @Override
    public void showRateThisApp() {
        logger.info("rate this app");
    }

    /**
     * Shares the message the desktop way: it goes to the clipboard, to be pasted where the user
     * likes.
     */
    @Override
    public void sendReferralMessage(String url, String message, String code) {
        // Only the message is copied; the code goes to the log alone.
        logger.info("referral: " + message + " (code " + code + ")");
        Gdx.app.getClipboard().setContents(message);
    }

    @Override
    public void writeSetting(String settingID, String value) {
        try {
            // Replaces the whole file with the value's UTF-8 bytes. A failure is only logged, so
            // the caller can't tell that the write failed.
            FileUtils.writeByteArrayToFile(getSettingFile(settingID), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            logger.error("writeSetting " + settingID, e);
        }
    }

    @Override
    public String readSetting(String settingID) {
        try {
            File file = getSettingFile(settingID);
            // A missing file reads as the empty string, the same as a removed setting, so callers
            // can't tell a removed setting from one never written.
            return file.exists() ? new String(FileUtils.readFileToByteArray(file), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            logger.error("readSetting " + settingID, e);
            return "";
        }
    }

    @Override
    public void removeSetting(String settingID) {
        // Removal keeps the file and empties it, and readSetting returns that as the empty string.
        writeSetting(settingID, "");
    }

    @Override
    public void openWebURL(@NotNull String url) {
        Gdx.net.openURI(url);
    }

    /**
     * The billing stand-in answers, and a purchase that isn't paid is reported as failed.
     */
    @Override
    public void topup(@NotNull String amount, @NotNull String productBundleID, @NotNull TopupListener listener, @NotNull String actionstring) {
        // A paid purchase reaches the listener with status 1 and an empty message. Otherwise the
        // listener gets no purchase info and status -90000, the same status browse gives for an
        // unreadable image.
        if (DesktopBilling.pay(productBundleID, amount)) {
            listener.onTopupComplete(new PurchaseInfo(amount, amount, productBundleID, actionstring), 1, "");
        } else {
            listener.onTopupComplete(null, -90000, "");
        }
    }

    @Override
    public void initProductCodes(List<String> productCodes) {
    }

    /**
     * Picks a square avatar of the given size from the image that the property names, or that a file dialog gives.
     */
    @Override
    public void browse(@NotNull final ImagePickerListener listener, final int size) {
        // The file dialog blocks until the user answers, so the whole pick runs on a new thread
        // and not on the render thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                // When the system property is set, no dialog is shown at all.
                if (System.getProperty(AVATAR_FILE) != null) {
                    file = new File(System.getProperty(AVATAR_FILE));
                } else {
                    JFileChooser chooser = new JFileChooser();
                    if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                        file = chooser.getSelectedFile();
                    }
                }
                // Cancelling the dialog ends with no bytes and status 2.
                if (file == null) {
                    pick(listener, null, 2, "");
                    return;
                }
                BufferedImage image = null;
                try {
                    image = ImageIO.read(file);
                } catch (IOException e) {
                    logger.error("browse", e);
                }
                // ImageIO.read returns null for formats it has no reader for, and image also stays
                // null after an IOException, so both cases report the unreadable-image message.
                if (image == null) {
                    pick(listener, null, -90000, Resources.getString(R.strings.unable_to_read_image));
                    return;
                }
                BufferedImage square = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = square.createGraphics();
                // Scales the whole image into the size-by-size square, stretching it when it isn't
                // square.
                g.drawImage(image, 0, 0, size, size, null);
                g.dispose();
                pick(listener, toBytes(square, "png"), 1, "");
            }
        }).start();
    }

    /**
     * Hands the picker's result to the game on its render thread, as Android hands it from its
     * activity: the game's listeners make textures and change screens.
     */
    private static void pick(@NotNull final ImagePickerListener listener, final byte[] image, final int status, final String message) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                listener.onImagePicked(image, status, message);
            }
        });
    }

    private static File getSettingFile(String settingID) {
        return new File(BigTwoGame.getWorkingDirectory() + "settings/" + settingID);
    }

    private static byte[] toBytes(BufferedImage image, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            // Wraps the checked IOException in an unchecked one, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
