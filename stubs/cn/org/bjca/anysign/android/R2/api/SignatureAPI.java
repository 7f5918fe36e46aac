// Stand-in for the BJCA AnySign signature SDK: signs a document. There is no signing pad here: the dialog is answered as cancelled; the data given is kept, and the upload datagram is a JSON text of the template ids and the signature boxes with their data.
package cn.org.bjca.anysign.android.R2.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import cn.org.bjca.anysign.android.R2.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.R2.api.exceptions.ApiNotInitializedException;
import cn.org.bjca.anysign.android.R2.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R2.api.exceptions.ConfigNotFoundException;
import cn.org.bjca.anysign.android.R2.api.exceptions.DataFormErrorException;
import cn.org.bjca.anysign.android.R2.api.exceptions.DocumentNotSpecifiedException;
import cn.org.bjca.anysign.android.R2.api.exceptions.WrongContextIdException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class SignatureAPI {

	private final String channel;
	private int templateType;
	private byte[] template;
	private String businessId;
	private String templateSerial;
	private boolean committed;
	private boolean finalized;
	private final Map<Integer, SignatureObj> signatureObjs = new LinkedHashMap<Integer, SignatureObj>();
	private final Map<Integer, byte[]> data = new LinkedHashMap<Integer, byte[]>();
	private OnSignatureResultListener listener;

	public SignatureAPI(Context context, Object config, String channel) {
		this.channel = channel;
	}

	public void setTemplate(int templateType, byte[] template, String businessId, String templateSerial)
			throws BadFormatException, DataFormErrorException {
		if (template == null || template.length == 0) {
			throw new DataFormErrorException("empty template");
		}
		this.templateType = templateType;
		this.template = template;
		this.businessId = businessId;
		this.templateSerial = templateSerial;
	}

	public void addSignatureObj(SignatureObj obj) throws WrongContextIdException {
		if (obj == null || signatureObjs.containsKey(obj.index)) {
			throw new WrongContextIdException("bad or repeated signature id");
		}
		signatureObjs.put(obj.index, obj);
	}

	public void commit() {
		committed = true;
	}

	public void setOnSignatureResultListener(OnSignatureResultListener listener) {
		this.listener = listener;
	}

	/** Opens the signing dialog of the box; with no pad here it is answered as cancelled. */
	public void showInputDialog(final int signatureObjId) throws ConfigNotFoundException, BadFormatException,
			ApiNotInitializedException, WrongContextIdException, DocumentNotSpecifiedException {
		if (!committed || finalized) {
			throw new ApiNotInitializedException("not committed");
		}
		if (template == null) {
			throw new DocumentNotSpecifiedException("no template");
		}
		if (!signatureObjs.containsKey(signatureObjId)) {
			throw new WrongContextIdException("no signature " + signatureObjId);
		}
		final OnSignatureResultListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onDialogCancel(signatureObjId);
				}
			});
		}
	}

	/** Attaches data (such as a picture) to the box or evidence item id. */
	public void setData(int id, byte[] bytes) throws WrongContextIdException {
		if (bytes == null) {
			throw new WrongContextIdException("no data for " + id);
		}
		data.put(id, bytes);
	}

	/** The text to upload: template ids, boxes and their data. */
	public Object getUploadDataGram() {
		try {
			JSONObject o = new JSONObject();
			o.put("channel", channel);
			o.put("templateType", templateType);
			o.put("businessId", businessId);
			o.put("templateSerial", templateSerial);
			JSONArray boxes = new JSONArray();
			for (SignatureObj s : signatureObjs.values()) {
				JSONObject b = new JSONObject();
				b.put("id", s.index);
				if (s.signRule != null && s.signRule.kwRule != null) {
					b.put("keyword", s.signRule.kwRule.keyword);
				}
				if (s.Signer != null) {
					b.put("signer", s.Signer.UName);
				}
				boxes.put(b);
			}
			o.put("signatures", boxes);
			JSONObject d = new JSONObject();
			for (Map.Entry<Integer, byte[]> e : data.entrySet()) {
				d.put(String.valueOf(e.getKey()), Base64.encodeToString(e.getValue(), Base64.NO_WRAP));
			}
			o.put("data", d);
			return o.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	public void finalizeAPI() {
		finalized = true;
		listener = null;
	}
}
