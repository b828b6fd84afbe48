/*
 * Shows a contact-us screen by reusing the login layout, hiding the login controls and showing the
 * in-game contact form and the cancel area. The fan-page button is always wired. The messenger and
 * email buttons get click handlers only when the cached Facebook GM id or contact email is
 * non-empty. Cancel returns RESULT_OK with a boolean "result" of true and finishes.
 */
package com.beltania.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.beltania.common.util.CacheVariable;
import com.beltania.common.util.Console;
import com.beltania.common.util.Res;

public class InGameContactUs extends Activity
{
	private String ig_sdk_facebook_gmId_inGame = null;
	private String ig_sdk_contactus_email_inGame = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      // requestWindowFeature must run before setContentView, or Android throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
              WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setContentView(Res.ig_login_layout);
      
      findViewById(Res.ig_sdk_options_menu).setVisibility(View.GONE);
      findViewById(Res.ig_sdk_button_playnow).setVisibility(View.GONE);
      findViewById(Res.ig_sdk_button_facebook).setVisibility(View.GONE);
      findViewById(Res.ig_sdk_button_cancel_layout).setVisibility(View.VISIBLE);
      findViewById(Res.ig_sdk_form_contact_us_ingame).setVisibility(View.VISIBLE);
      
      findViewById(Res.ig_sdk_button_cancel_layout).setOnClickListener(new View.OnClickListener()
      {
		public void onClick(View v) 
		{
           Intent data = new Intent();
		   data.putExtra("result", true);
		   setResult(RESULT_OK, data);
		   InGameContactUs.this.finish();
		}
      });
      
      findViewById(Res.ig_sdk_button_fanPage_ingame).setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
        	SDK.goToFacebookFanPage(InGameContactUs.this);
        }
      });
      
      // With no id cached, the messenger button gets no listener here, so taps on it do nothing
      // from this code.
      if(CacheVariable.getFacebookGmId()!=null && !"".equals(CacheVariable.getFacebookGmId()))
      {
    	  // The id is read once into a field, so the listener uses the value cached at creation
    	  // even if the cache changes later.
    	  ig_sdk_facebook_gmId_inGame = CacheVariable.getFacebookGmId(); 
          Console.d("Your facebook GM Id is "+CacheVariable.getFacebookGmId());
          findViewById(Res.ig_sdk_button_messenger_ingame).setOnClickListener(new View.OnClickListener()
          {
        	public void onClick(View v)
        	{
              SDK.messenger(InGameContactUs.this, ig_sdk_facebook_gmId_inGame);
        	}
          });
      }
      // Email follows the same rule: a null or empty address leaves the button without a handler.
      if(CacheVariable.getContactusEmail()!=null && !"".equals(CacheVariable.getContactusEmail()))
      {
    	 ig_sdk_contactus_email_inGame = CacheVariable.getContactusEmail();
    	 Console.d("Your Contact us Email id is "+CacheVariable.getContactusEmail());
    	 findViewById(Res.ig_sdk_button_contact_email_ingame).setOnClickListener(new View.OnClickListener()
         {
           public void onClick(View v)
           {
              SDK.sendEmail(InGameContactUs.this, ig_sdk_contactus_email_inGame); 
           }
         });
      }
    }
}
