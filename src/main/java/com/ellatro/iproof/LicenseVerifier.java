package com.ellatro.iproof;

import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.q;

public class LicenseVerifier {
	final static String logTag = LicenseVerifier.class.getSimpleName();

	// salt of the license obfuscator (placeholder values)
	private static final byte[] obfuscationKey = new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
	Context context = null;
    private LicenseChecker licenseChecker = null;
    AlertDialog progressDialog = null;
    LicenseCallback callback = null;
    
    public LicenseVerifier(Context context, LicenseCallback callback) {
    	this.context = context;
    	this.callback = callback;
    }
    
    private void showCheckingDialog() {
	   // Dismissing any earlier dialog first means repeated checks leave a single dialog on screen
	   // instead of stacking several.
	   if ( progressDialog != null ) {
		   progressDialog.dismiss();
	   }
	   AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
	   // Without cancel, back and outside taps do not close the dialog, so the user cannot skip
	   // the wait.
	   alertDialog.setCancelable(false);
	   alertDialog.setTitle(R.string.check_license);
	   alertDialog.setMessage(R.string.checking_license);
	   progressDialog = alertDialog.show();
	 }
	
	public void checkLicense() {
		// show progress dialog while testing
		this.showCheckingDialog();
				
		LicenseCallback2 callbackMgr = new LicenseCallback2(this);

		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		AESObfuscator policy = new AESObfuscator(
				obfuscationKey, context.getPackageName(), deviceId);
		// Construct the LicenseChecker with a policy.
		q checkPolicy = new q(context, policy); 
		licenseChecker = new LicenseChecker(
				context, checkPolicy,
				"YOUR_BASE64_PUBLIC_KEY"
				);
		// start the checking in callback mode
		licenseChecker.checkAccess(callbackMgr);
    }
    
    
    public void releaseChecker() {
    	// Only valid after checkLicense has assigned licenseChecker; before that the field is
    	// null.
    	licenseChecker.onDestroy(); // release the checker
    }

    
}
