/*
 * Sends game analytics to Google Analytics through one lazily created Tracker, and also logs
 * purchases to the Facebook app events logger. Each track method fetches the tracker, builds a hit
 * with the matching HitBuilders type and sends it. Event categories and social networks get the
 * app version appended. Two static lists, shared by every instance for the life of the process,
 * keep purchases and exceptions from being logged more than once per order ID or method name. All
 * methods except the two trackScreen overloads are synchronized on the instance, so within one
 * instance tracker setup and the de-duplication checks do not interleave.
 */
package fun.logic.game.bigtwo.android;

import android.content.Context;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import fun.logic.common.libgdx.adapter.AnalyticAdapter;
import fun.logic.common.libgdx.base.Screen;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class Analytic implements AnalyticAdapter {
  /**
   * Method names whose exception was already sent; being static, this one-report-per-method limit
   * spans all instances and is never reset.
   */
  private static List<String> mTrackedException = new ArrayList<String>();
  /**
   * Order IDs already logged to Facebook, kept for the lifetime of the process.
   */
  private static List<String> mLoggedPurchase = new ArrayList<String>();

  private Tracker mTracker = null;
  private Context mContext = null;
  private AppEventsLogger mFBLogger = null;
  /**
   * Appended after an underscore to event categories and social networks, e.g. Match with mVersion
   * "x" is sent as category "Match_x".
   */
  private String mVersion = "";

  public Analytic(Context context, String version) {
    mContext = context;
    mFBLogger = AppEventsLogger.newLogger(context);
    mVersion = version;
  }

  /**
   * Builds the tracker on first use from the global_tracker XML config and turns on advertising ID
   * collection; being synchronized, concurrent first calls still create only one tracker.
   */
  private synchronized Tracker getTracker() {
    if (mTracker == null) {
      mTracker = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.global_tracker);
      mTracker.enableAdvertisingIdCollection(true);
    }

    return mTracker;
  }

  @Override
  public void trackScreen(String screen) {
    Tracker t = getTracker();

    t.setScreenName(screen);
    t.send(new HitBuilders.AppViewBuilder().build());
  }

  @Override
  public void trackScreen(Screen.ScreenIdentifier screen) {
    Tracker t = getTracker();

    t.setScreenName(screen.toString());
    t.send(new HitBuilders.AppViewBuilder().build());
  }

  @Override
  public synchronized void trackUser(String userID){
    Tracker t = getTracker();

    // &uid is the Measurement Protocol user ID field; set on the tracker, it is attached to later
    // hits rather than sent as a hit of its own.
    t.set("&uid", userID);
  }

  @Override
  public synchronized void trackTiming(Category category, Variable variable, String name, long value){
    Tracker t = getTracker();
    // Unlike trackEvent, the timing category is sent without the version suffix.
    t.send(new HitBuilders.TimingBuilder()
      .setCategory(category.toString())
      .setValue(value)
      .setVariable(variable.toString())
      .setLabel(name)
      .build());
  }

  @Override
  public synchronized void trackEvent(Category category, Action action, String label, long value) {
    Tracker t = getTracker();

    t.send(new HitBuilders.EventBuilder()
      .setCategory(category.toString() + "_" + mVersion)
      .setAction(action.toString())
      .setLabel(label)
      .setValue(value)
      .build());
  }

  @Override
  public synchronized void trackEvent(Category category, Action action, String label) {
    Tracker t = getTracker();

    t.send(new HitBuilders.EventBuilder()
      .setCategory(category.toString() + "_" + mVersion)
      .setAction(action.toString())
      .setLabel(label)
      .build());
  }

  @Override
  public synchronized void trackEvent(Category category, String action, String label) {
    Tracker t = getTracker();

    t.send(new HitBuilders.EventBuilder()
      .setCategory(category.toString() + "_" + mVersion)
      .setAction(action)
      .setLabel(label)
      .build());
  }

  @Override
  public synchronized void trackSocial(SocialNetwork network, SocialAction action, String screen) {
    Tracker t = getTracker();

    t.send(new HitBuilders.SocialBuilder()
      .setNetwork(network.toString() + "_" + mVersion)
      .setAction(action.toString())
      .setTarget(screen)
      .build());
  }

  @Override
  public synchronized void trackProductClick(String Sku, String listing) {
    Tracker t = getTracker();

    Product product = new Product().setId(Sku);

    // The click is sent together with an impression of the same product in the given listing.
    ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK);

    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
      .addImpression(product, listing)
      .addProduct(product)
      .setProductAction(productAction);

    t.send(builder.build());
  }

  @Override
  public synchronized void trackProductCheckOut(String Sku, int step) {
    Tracker t = getTracker();

    Product product = new Product().setId(Sku);

    // The checkout option is always Google, whatever the step.
    ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT)
      .setCheckoutStep(step)
      .setCheckoutOptions("Google");

    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
      .addProduct(product)
      .setProductAction(productAction);

    t.send(builder.build());
  }

  @Override
  public synchronized void trackProductPurchase(String Sku, String OrderID, double price) {
    Tracker t = getTracker();

    Product product = new Product().setId(Sku);
    // The same price is used as the product price, the transaction revenue and the Facebook
    // purchase amount.
    product.setPrice(price);

    ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
      .setTransactionId(OrderID)
      .setTransactionRevenue(price)
      .setTransactionAffiliation("Google");

    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
      .addProduct(product)
      .setProductAction(productAction);

    // Google Analytics gets every purchase hit, including repeats of one order ID; only the
    // Facebook log below is de-duplicated, and it always records the amount in USD.
    t.send(builder.build());

    if (!mLoggedPurchase.contains(OrderID)) {
      mLoggedPurchase.add(OrderID);

      mFBLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance("USD"));
    }
  }

  @Override
  public synchronized void trackException(String Method, Exception E) {
    // Only the first exception per Method name is sent, and later ones for that name are dropped
    // even if their cause differs. The description is Method, a colon, then the full stack trace.
    if (!mTrackedException.contains(Method)) {
      Tracker t = getTracker();

      t.send(new HitBuilders.ExceptionBuilder()
        .setDescription(
          Method + ":" + Log.getStackTraceString(E)
        )
        .build());

      mTrackedException.add(Method);
    }
  }
}
