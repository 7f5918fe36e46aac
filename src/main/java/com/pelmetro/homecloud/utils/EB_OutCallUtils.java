package com.pelmetro.homecloud.utils;

import android.os.AsyncTask;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.EB_OutCallInfo;
import com.pelmetro.homecloud.entity.OutCallEntity;
import com.pelmetro.homecloud.net.HttpApi;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton that starts an outbound call request and reports the result through the
 * callback supplied with that request.
 */
public class EB_OutCallUtils {
	/**
	 * 呼出管理类
	 */
	private static EB_OutCallUtils EBOutCallUtils = new EB_OutCallUtils();

	/**
	 * host
	 */
	private String host = System.getProperty("solvivo.server", UtilsLog.isTest ? "api-test.example"
			: "api.example").replaceFirst("^https?://", "");
	/**
	 * path
	 */
	private String path = UtilsLog.isTest ? "439.aspx" : "xfdsapp/439.aspx";

	public static EB_OutCallUtils getEBOutCallUtils() {
		return EBOutCallUtils;
	}

	private EB_OutCallUtils() {
	}

	/**
	 * 呼出接口
	 */
	public void OutCall(String CustomerPhone, String AdvisorPhone,
			String CityName, String CustomerID, String TaskID,
			String EncryptKey, String IntendId, String CallType,
			String SellerId, ResultCallback mResultCallback) {
		// Optional ids are normalised to "" so the request map never carries null for them; phone,
		// city, call type and seller id are passed as given.
		CustomerID = StringUtils.isNullOrEmpty(CustomerID) ? "" : CustomerID;
		TaskID = StringUtils.isNullOrEmpty(TaskID) ? "" : TaskID;
		EncryptKey = StringUtils.isNullOrEmpty(EncryptKey) ? "" : EncryptKey;
		IntendId = StringUtils.isNullOrEmpty(IntendId) ? "" : IntendId;
		// Each request keeps the callback it was started with, so each result goes to its own
		// caller.
		new OutCallAsy(mResultCallback).execute(CustomerPhone, AdvisorPhone, CityName,
				CustomerID, TaskID, EncryptKey, IntendId, CallType, SellerId);
	}

	private class OutCallAsy extends AsyncTask<String, Void, EB_OutCallInfo> {
		private final ResultCallback resultCallback;

		OutCallAsy(ResultCallback resultCallback) {
			this.resultCallback = resultCallback;
		}

		@Override
		protected EB_OutCallInfo doInBackground(String... params) {
			Map<String, String> paramsMap = new HashMap<String, String>();

			paramsMap.put("CustomerPhone", params[0]);
			paramsMap.put("AdvisorPhone", params[1]);
			paramsMap.put("CityName", params[2]);
			paramsMap.put("CustomerID", params[3]);
			paramsMap.put("TaskID", params[4]);
			paramsMap.put("EncryptKey", params[5]);
			paramsMap.put("IntendId", params[6]);
			paramsMap.put("CallType", params[7]);
            paramsMap.put("SellerId", params[8]);
			
			Gson gson = new Gson();
            OutCallEntity bean = new OutCallEntity();
            // NewCode must parse as a long; a null or non-numeric value returns no result, which
            // onPostExecute reports as an error.
            try {
                bean.Newcode = Long.parseLong(SolviVoApplication.getSelf().getUserInfo().NewCode);
            } catch (NumberFormatException e) {
                return null;
            }
            bean.EC_CustomerID = 0;
            bean.IsECCustomer=0;
            String other = gson.toJson(bean);
            paramsMap.put("Other", other);
            EB_OutCallInfo bean2 = null;
			// Any request or parse failure leaves bean2 null, which onPostExecute reports as a
			// network error.
			try {
				bean2 = HttpApi.getBeanByPullXml(host, path, false, paramsMap,
						EB_OutCallInfo.class);
			} catch (Exception e) {
			} 
			return bean2;
		}

		@Override
		protected void onPostExecute(EB_OutCallInfo result) {

			super.onPostExecute(result);

			if (result != null) {

				if (resultCallback != null) {
					String resultCode = result.ResultCode;
					// A null ResultCode is treated as an unknown code. Codes 100 and 200 count as
					// success, 101-103 and 201-203 as errors; any other code is reported as an
					// error.
					switch (resultCode == null ? "" : resultCode) {
					case "100":
						resultCallback.onResponse(result);
						break;
					case "101":
						resultCallback.onError(result.ResultMsg);
						break;
					case "102":
						resultCallback.onError(result.ResultMsg);
						break;
					case "103":
						resultCallback.onError(result.ResultMsg);
						break;
					case "200":
						resultCallback.onResponse(result);
						break;
					case "201":
						resultCallback.onError(result.ResultMsg);
						break;
					case "202":
						resultCallback.onError(result.ResultMsg);
						break;
					case "203":
						resultCallback.onError(result.ResultMsg);
						break;
					default:
						resultCallback.onError(result.ResultMsg);
						break;
					}
				}
			} else {
				if (resultCallback != null)
					resultCallback.onError("网络异常");
			}
		}

	}
	
	/****************************************** 回调结果的接口 ***************************************************/
	public interface ResultCallback
	{
		void onResponse(EB_OutCallInfo result);
		void onError(String error);
	}
	
}
