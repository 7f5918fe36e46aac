// Stand-in for the BJCA AnySign signature SDK: gets the results of the signing dialog.
package cn.org.bjca.anysign.android.R2.api.Interface;

import android.graphics.Bitmap;

public interface OnSignatureResultListener {
	void onSignatureResult(int signatureObjId, Bitmap signature);

	void onDialogDismiss(int signatureObjId);

	void onDialogCancel(int signatureObjId);

	void onDataDeleted(int signatureObjId, boolean deleted);

	void onBufferSaved(boolean saved);
}
