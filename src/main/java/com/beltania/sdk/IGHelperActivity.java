/*
 * Runs one SDK operation per launch, chosen in onCreate by the intent's flags: login, a topup,
 * fetching the topup item-code list, a retry, or item-code selection. Topup work goes through the
 * SDK's topup manager, which reports back through the IGTopupManagerCallback methods here. Those
 * callbacks pack their outcome into a "result" extra, call setResult(RESULT_OK) and finish.
 * Lifecycle calls and activity results are forwarded to the login helper and the SDK object, and
 * flags and extras are saved so a recreated activity can rebuild its intent.
 */
package com.beltania.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.beltania.common.util.CacheVariable;
import com.beltania.common.util.Console;
import com.beltania.common.util.Res;
import com.beltania.sdk.callback.IGTopupManagerCallback;
import com.beltania.sdk.model.IGItemCode;
import com.beltania.sdk.model.IGItemcodeResult;
import com.beltania.sdk.model.IGItemcodeSelected;
import com.beltania.sdk.model.IGTopup;
import com.beltania.sdk.model.IGTopupResult;
import com.beltania.sdk.util.Properties;

import java.util.ArrayList;

/**
 * The actual activity to handle login/topup in SDK
 * <li><b>Parameter:</b> Intent, the operation is chosen by the intent flags, its parameters are passed as extras</li>
 * <li><b>Caller:</b> use "startActivityForResult" and "onActivityResult" pair to pass parameters</li>
 */
public class IGHelperActivity extends Activity implements IGTopupManagerCallback
{
	SDK sdk = null;

	/**
	 * Filled across successive onPaymentComplete calls and returned in one batch when the last
	 * transaction reports.
	 */
	private ArrayList<IGTopupResult> payment_result= new ArrayList<IGTopupResult>();

	/**
	 * Non-null only in the LOGIN flow; the lifecycle and back-press hooks check it before
	 * forwarding.
	 */
	private LoginHelper loginHelper = null;
	private IGTopup params = null;
	@Override public void onResume()
	{
		super.onResume();
		// The Facebook SDK is initialised on every resume, before app activation is logged with
		// the configured app ID.
		FacebookSdk.sdkInitialize(this);
		AppEventsLogger.activateApp(this , Properties.getFacebookAppID());
		Console.d("onResumeSDK");
	}
	@Override
	public void onBackPressed()
	{
		if(loginHelper != null)
			loginHelper.onBackPressed();
		else
		{
			Console.d("finished with onBackPressed");
			finish();
		}
	}
	@Override public void onStart()
	{
		super.onStart();
		if (loginHelper != null)
		{
			loginHelper.onStart();
			Console.d("onStartSDK");
		}
	}
	@Override public void onStop()
	{
		super.onStop();
		if (loginHelper != null)
		{
			loginHelper.onStop();
			Console.d("onStopSDK");
		}
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		if (sdk != null)
			sdk.onDestroy();
		if (loginHelper!=null)
			loginHelper.onDestroy();
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sdk = new SDK(IGHelperActivity.this);
		Intent intent = getIntent();
		// With no intent, the flags and extras stored by onSaveInstanceState are copied into a
		// fresh Intent so the same operation can run again.
		if ((intent == null) && (savedInstanceState != null))
		{
			Console.d("onCreate, intent = null, try to get data from savedInstanceState");
			intent = new Intent();
			intent.putExtras(savedInstanceState);
			intent.setFlags(savedInstanceState.getInt("FLAG"));
		}
		if (intent != null)
		{
			// Flags are tested with ==, so the intent must carry exactly one FLAGS value and no
			// other bits; for any other value no branch runs and the activity does not finish on
			// its own.
			if (intent.getFlags()==FLAGS.LOGIN)
			{
				// The SIM state is cached before the login helper starts.
				getSIMState(this);
				loginHelper = new LoginHelper(this);
				loginHelper.handleLogin(intent);
			}
			if (intent.getFlags()==FLAGS.TOPUP&&intent.getExtras()!=null)
			{
				IGTopupManager manager = sdk.getTopupManager(this);
				// The TOPUP extras must hold an IGTopup under "params"; this local variable
				// shadows the params field, which stays unset on this path.
				IGTopup params = (IGTopup) intent.getExtras().get("params");
				manager.topup(params.magic_num, params.itemcode, params.txn_id, params.character_id, params.serverid);
			}
			if (intent.getFlags()==FLAGS.TOPUP_ITEMCODE)
			{
				Console.d("TOPUP_ITEMCODE_HELPER");
				IGTopupManager manager = sdk.getTopupManager(this);
				manager.getTopupCodeList();
			}
			if (intent.getFlags()==FLAGS.TOPUP_RETRY)
			{
				IGTopupManager manager = sdk.getTopupManager(this);
				manager.checkAndConsume();
			}
			if (intent.getFlags()==FLAGS.TOPUP_ITEMCODE_SELECT&&intent.getExtras()!=null)
			{
				IGTopupManager manager = sdk.getTopupManager(this);
				params = (IGTopup) intent.getExtras().get("params");
				manager.showItemcodeSelection(params.magic_num);
			}
		} else
		{
			Console.e("onCreate, nothing pass from caller, donno what to do, finishing...");
			finish();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		Console.d("onSaveInstanceState");
		Intent intent = getIntent();
		// Extras are copied as they are and the flags go under "FLAG", the keys onCreate reads
		// back.
		if ((intent != null) && (savedInstanceState != null))
		{
			if (intent.getExtras() != null)
				savedInstanceState.putAll(intent.getExtras());
			savedInstanceState.putInt("FLAG", intent.getFlags());
		}
	}
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Console.d("onActivityResult:" + requestCode + ":" + resultCode);
		if (sdk != null)
		{
			// Every result that reaches this activity is passed on to the SDK object without
			// filtering.
			sdk.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Only entries with status 1 and a non-null token are kept, and cert is stored as
	 * character_id. The two fault-report statuses show a dialog and return the batch when OK is
	 * tapped. Otherwise the activity finishes once returnTransaction reaches totalTransaction:
	 * with a total of 3, the calls with 1 and 2 only collect, and the call with 3 returns all kept
	 * results.
	 */
	@Override public void onPaymentComplete(String trans_token, final String txn_id, String itemcode , String cert , final String serverid , int status, int returnTransaction, int totalTransaction)
	{
		Console.d("on playment complete called");
		Console.d("onPaymentComplete, returnTransaction=" + returnTransaction + ",totalTransaction=" + totalTransaction + ",status=" + status + ",txn_id=" + txn_id);
		IGTopupResult rtv = new IGTopupResult();

		rtv.character_id    = cert;
		rtv.server_id       = serverid;
		rtv.trans_token     = trans_token;
		rtv.txn_id          = txn_id;
		rtv.itemcode        = itemcode;
		rtv.status          = status;
		rtv.point           = IGTopupManager.getGamePointFromItemcode(itemcode);

		if((status == 1)&&(trans_token!=null))
			payment_result.add(rtv);

		// The toast sits outside the chain below, so the count check still decides whether the
		// activity finishes.
		if(status == ERR.ERR_NO_PROMO_AVAILABLE)
		{
			Toast.makeText(this, Res.getString("ig_sdk_text_msg_err_3025"), Toast.LENGTH_LONG).show();
		}
		if (status == ERR.ERR_REPORT_FAULT_TOPUP_SUCCESS) {
			AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle("Topup")
					.setMessage("Reported a fault topup transaction to server.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						// The result is returned only when the user taps OK, so the activity stays
						// open while the dialog is shown.
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								Intent data = new Intent();
								Console.d("finished with onPaymentComplete:" + String.valueOf(payment_result));
								data.putExtra("result", payment_result);
								setResult(RESULT_OK, data);
								IGHelperActivity.this.finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			AlertDialog a = b.create();
			a.show();
		}
		else if (status == ERR.ERR_REPORT_FAULT_TOPUP_FAILED) {
			AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle("Topup")
					.setMessage("Failed to report fault topup.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								Intent data = new Intent();
								Console.d("finished with onPaymentComplete:" + String.valueOf(payment_result));
								data.putExtra("result", payment_result);
								setResult(RESULT_OK, data);
								IGHelperActivity.this.finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			AlertDialog a = b.create();
			a.show();
		}
		else if (totalTransaction<=returnTransaction)
		{
			Intent data = new Intent();
			Console.d("finished with onPaymentComplete:" + payment_result);
			data.putExtra("result", payment_result);
			setResult(RESULT_OK, data);
			this.finish();
		}
	}
	@Override public void onTopupCodeListReturns(IGItemCode[] topupcodes, int status)
	{
		Intent intent = getIntent();
		// Answers only when the activity was launched for the item-code list; in any other flow
		// the list is ignored and the activity stays open.
		if ((intent != null) && (intent.getFlags()==FLAGS.TOPUP_ITEMCODE))
		{
			IGItemcodeResult rtv = new IGItemcodeResult();
			rtv.itemcodes = topupcodes;
			rtv.status = status;

			Console.d("finished with onTopupCodeListReturns:" + status);
			Intent data = new Intent();
			data.putExtra("result", rtv);
			setResult(RESULT_OK, data);
			this.finish();
		}
	}
	/**
	 * Finishes unconditionally, whatever flow launched the activity.
	 */
	@Override public void onItemCodeSelected(String itemcode, int status)
	{
		IGItemcodeSelected rtv = new IGItemcodeSelected();
		rtv.itemcode = itemcode;
		rtv.status   = status;

		Log.e("igsdk", "finished with onItemCodeSelected:"+itemcode+":status="+status);
		Intent data = new Intent();
		data.putExtra("result", rtv);
		setResult(RESULT_OK, data);
		this.finish();
	}

	// Caches whether the SIM is ready (SIM_STATE_READY)
	private static void getSIMState(Context c)
	{
		TelephonyManager telMgr = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();
		Boolean SIMState = false;
		// Any state other than SIM_STATE_READY, such as absent, locked or unknown, is stored as
		// false.
		switch (simState)
		{
			case TelephonyManager.SIM_STATE_READY:
				SIMState = true;
				break;
			default:
				break;
		}
		if (SIMState == true)
		{
			Console.d("telco state "+SIMState);
			CacheVariable.setBoolean(CacheVariable.KEY_SIM_STATE, true);
		}
		else
		{
			Console.d("telco state "+SIMState);
			CacheVariable.setBoolean(CacheVariable.KEY_SIM_STATE, false);
		}
	}
}
