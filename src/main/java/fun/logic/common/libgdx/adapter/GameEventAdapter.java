/*
 * Interface through which shared game code reaches platform services: purchases and consumption,
 * notifications, text rendering, version checks and updates, key-value settings, URLs and image
 * picking. Purchase and image-pick results come back through TopupListener and ImagePickerListener
 * instead of return values. PurchaseInfo holds one purchase's data, signature, product ID and
 * transaction ID.
 */
package fun.logic.common.libgdx.adapter;

import com.badlogic.gdx.graphics.Pixmap;

import fun.logic.common.data.Model;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface GameEventAdapter {
	public void consume(@NotNull String productID);
	public void onGameStarted();
	public void onGameEnded();
	public static class PurchaseInfo extends Model {
		public String purchaseTransactionID;
		public String purchaseProductID;
		public String purchaseData;
		public String purchaseSignature;
		/**
		 * Leaves all four public fields null, so they can be filled afterwards or through
		 * reflection.
		 */
		public PurchaseInfo(){}
		/**
		 * The parameter order (data, signature, product, transaction) differs from the field
		 * order, so callers must follow the parameter list.
		 */
		public PurchaseInfo(@NotNull String data, @NotNull String signature, @NotNull String productID, @NotNull String transactionID){
			this.purchaseData = data;
			this.purchaseSignature = signature;
			this.purchaseProductID = productID;
			this.purchaseTransactionID = transactionID;
		}
	}
	public interface TopupListener {
		void onTopupComplete (PurchaseInfo purchase, int response, String resultString);
	}
	public interface ImagePickerListener {
		void onImagePicked (byte[] bytes, int requestCode, String resultString);
	}
	/**
	 * scheduleNotification and cancelNotification share the id string as the key for a
	 * notification.
	 */
	public void scheduleNotification (long time, String text, String title, String id);
	public void cancelNotification (String id);
	/**
	 * Takes the same parameters as getText but returns a Pixmap instead of a byte array.
	 */
	public Pixmap getTextGwt (String text, int width, int height, boolean singleLine, boolean underline);
	public byte[] getText (String text, int width, int height, boolean singleLine, boolean underline);
	public byte[] getPngToJpgBytes (String path);
	public String getGameVersion ();
	public boolean checkGameVersion (int versionCode, @NotNull String versionName);
	public void clientUpdate ();
	public void showRateThisApp ();
	public void sendReferralMessage (String referralMessage, String subject, String url);
	/**
	 * writeSetting, readSetting and removeSetting use settingID as the shared key for one stored
	 * string value.
	 */
	public void writeSetting (String settingID, String value);
	public String readSetting (String settingID);
	public void removeSetting (String settingID);
	public void openWebURL (@NotNull String url);
	/**
	 * void, so the purchase result reaches the caller only through listener.onTopupComplete.
	 */
	public void topup (@NotNull String amount, @NotNull String productBundleID, @NotNull TopupListener listener, @NotNull String actionstring);
	public void initProductCodes (List<String> productCodes);
	/**
	 * ImagePickerListener.onImagePicked also receives an int requestCode alongside the picked
	 * bytes.
	 */
	public void browse (@NotNull ImagePickerListener listener, int requestCode);
}
