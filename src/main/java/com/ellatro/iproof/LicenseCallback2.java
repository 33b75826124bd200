/*
 * Turns the result of a licence check into UI for a LicenseVerifier host. Each result first
 * dismisses the host's progress dialog. A licensed result is reported through the host's callback;
 * any other result shows a non-cancelable dialog whose buttons report rejection or failure, or
 * start the check again. Each dialog shown is stored back into host.progressDialog, so the next
 * result dismisses it before showing its own. All three methods read host.context and
 * host.callback, so the host must set them before any result arrives.
 */
package com.ellatro.iproof;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.google.android.vending.licensing.LicenseCheckerCallback;

class LicenseCallback2 implements LicenseCheckerCallback {
	final LicenseVerifier host;
	LicenseCallback2(LicenseVerifier host) {
		this.host = host;
	}
	@Override
	public void allow(int responseCode) {
		Log.i(LicenseVerifier.logTag, "allow : " + responseCode);
		if (host.progressDialog != null) {
			host.progressDialog.dismiss();
		}
		// 256: licensed response code.
		if ((responseCode == 256)) {
			// Valid licence is signaled.
			host.callback.onLicenseAllowed();
		} else {
			// Otherwise, the user is not licensed to use this app.
			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(host.context);
			// Not cancelable, so the back key cannot close it and quitting is the only way out.
			dialogBuilder.setCancelable(false);
			dialogBuilder.setTitle(R.string.check_license);
			dialogBuilder.setMessage(R.string.dont_allow);
			dialogBuilder.setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialogInner, final int whichInner) {
					// The user clicked quit.
					host.callback.onLicenseRejected();
				}
			});
			// Stored as the host's dialog so that a later result can dismiss it.
			host.progressDialog = dialogBuilder.show();
		}
	}
	@Override
	public void dontAllow(int responseCode) {
		Log.i(LicenseVerifier.logTag, "dontAllow : " + responseCode);
		if (host.progressDialog != null) {
			host.progressDialog.dismiss();
		}

		// For any code other than the two handled below, this dialog has a title and a quit button
		// but no message.
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(host.context);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(R.string.unlicensed_dialog_title);
		dialogBuilder.setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialogInner, final int whichInner) {
				// The user clicked quit.
				host.callback.onLicenseRejected();
			}
		});
		// 561: not licensed, 291: retry.
		if ((responseCode == 561)) {
			 dialogBuilder.setMessage(R.string.unlicensed_dialog_body);
		} else if ((responseCode == 291)) {
			dialogBuilder.setMessage(R.string.unlicensed_dialog_retry_body);
			// Only the retry code gets a second button, which starts the whole check again through
			// the host.
			dialogBuilder.setPositiveButton(R.string.retry_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialogInner, final int whichInner) {
					// retry licence check.
					host.checkLicense();
				}
			});
		}
		host.progressDialog = dialogBuilder.show();
	}
	@Override
	public void applicationError(final int errorCode) {
		Log.i(LicenseVerifier.logTag, "applicationError : " + errorCode);
		if (host.progressDialog != null) {
			host.progressDialog.dismiss();
		}

		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(host.context);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(R.string.unlicensed_dialog_title);
		// The application_error resource is used as a format pattern, with the error code as its
		// only argument.
		dialogBuilder.setMessage(String.format(host.context.getString(R.string.application_error), errorCode));
		dialogBuilder.setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialogInner, final int whichInner) {
				// Unlike the other dialogs, quitting here reports a failure rather than a
				// rejection.
				host.callback.onLicenseFailed();
			}
		});
		host.progressDialog = dialogBuilder.show();
	}
}
