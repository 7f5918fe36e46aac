/*
 * Sends an outbound-call request with customer and advisor details to a configured host and path,
 * and reports the parsed reply through a ResultCallback. OutCall on the single shared instance
 * turns null optional ids into empty strings and starts an OutCallAsy task. The task's background
 * step builds the form fields plus a JSON Other field from the signed-in user's NewCode. Its
 * main-thread step maps ResultCode to onResponse or onError.
 */
package com.pelmetro.homecloud.utils;

import android.os.AsyncTask;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.OutCallEntity;
import com.pelmetro.homecloud.entity.TXY_OutCallInfo;
import com.pelmetro.homecloud.net.HttpApi;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class TXY_OutCallUtils
{
	/**
	 * Created eagerly when the class loads; the private constructor leaves getOutCallUtils as the
	 * only way to reach it.
	 */
	private static TXY_OutCallUtils outCallUtils = new TXY_OutCallUtils();
	private String host = System.getProperty("solvivo.server", UtilsLog.isTest ? "outcall-test.example" : "outcall.example").replaceFirst("^https?://", "");

	private String path = UtilsLog.isTest ? "439.aspx" : "xfdsapp/439.aspx";

	private TXY_OutCallUtils()
	{
	}

	public static TXY_OutCallUtils getOutCallUtils()
	{
		return outCallUtils;
	}

	public void OutCall(String CustomerPhone, String AdvisorPhone, String CityName, String CustomerID, String TaskID, String EncryptKey, String IntendId, String CallType, String SellerId, ResultCallback resultCallback)
	{
		// Null or empty optional ids are sent as "", while the phones, city, CallType and SellerId
		// pass through unchanged.
		String customerId = StringUtils.isNullOrEmpty(CustomerID) ? "" : CustomerID;
		String taskId = StringUtils.isNullOrEmpty(TaskID) ? "" : TaskID;
		String encryptKey = StringUtils.isNullOrEmpty(EncryptKey) ? "" : EncryptKey;
		String intendId = StringUtils.isNullOrEmpty(IntendId) ? "" : IntendId;
		// Each request keeps the callback it was started with, so each result goes to its own
		// caller.
		new OutCallAsy(resultCallback).execute(CustomerPhone, AdvisorPhone, CityName, customerId, taskId, encryptKey, intendId, CallType, SellerId);
	}

	private class OutCallAsy extends AsyncTask<String, Void, TXY_OutCallInfo>
	{
		private final ResultCallback resultCallback;

		OutCallAsy(ResultCallback resultCallback)
		{
			this.resultCallback = resultCallback;
		}

		@Override
		protected TXY_OutCallInfo doInBackground(String... params)
		{
			TXY_OutCallInfo info = null;
			Map<String, String> pairs = new HashMap<>();
			// The index order here must match the argument order of the execute call in OutCall.
			pairs.put("CustomerPhone", params[0]);
			pairs.put("AdvisorPhone", params[1]);
			pairs.put("CityName", params[2]);

			pairs.put("CustomerID", params[3]);
			pairs.put("TaskID", params[4]);
			pairs.put("EncryptKey", params[5]);
			pairs.put("IntendId", params[6]);
			pairs.put("CallType", params[7]);
			pairs.put("SellerId", params[8]);
			Gson gson = new Gson();
			OutCallEntity entity = new OutCallEntity();
			// If the user's NewCode is empty or not numeric the task returns no result, which
			// onPostExecute reports as an error.
			try
			{
				entity.Newcode = Long.parseLong(SolviVoApplication.getSelf().getUserInfo().NewCode);
			} catch (NumberFormatException e)
			{
				return null;
			}
			// Both of these fields are always sent as 0.
			entity.EC_CustomerID = 0;
			entity.IsECCustomer = 0;
			String gsonStr = gson.toJson(entity);
			pairs.put("Other", gsonStr);
			try
			{
				// Any exception leaves info null, which onPostExecute reports as the network error
				// message.
				info = HttpApi.getBeanByPullXml(host, path, false, pairs, TXY_OutCallInfo.class);

			} catch (Exception e)
			{
			}
			return info;
		}

		@Override
		protected void onPostExecute(TXY_OutCallInfo result)
		{
			super.onPostExecute(result);
			if (result != null && resultCallback != null)
			{
				// Codes 100 and 200 count as success and 101 to 103 and 201 to 203 as errors; any
				// other code, or none, is reported as an error.
				switch (result.ResultCode == null ? "" : result.ResultCode)
				{
				case "100":
					resultCallback.onResponse(result);
					break;

				case "200":
					resultCallback.onResponse(result);
					break;
				case "101":
					resultCallback.onError(result.ResultMsg);
					break;

				case "201":
					resultCallback.onError(result.ResultMsg);
					break;
				case "102":
					resultCallback.onError(result.ResultMsg);
					break;

				case "202":
					resultCallback.onError(result.ResultMsg);
					break;
				case "103":
					resultCallback.onError(result.ResultMsg);
					break;

				case "203":
					resultCallback.onError(result.ResultMsg);
					break;

				default:
					resultCallback.onError(result.ResultMsg);
					break;
				}
			} else if (resultCallback != null)
			{
				// Reached for a null result, from a failed or unparsed request or a non-numeric
				// NewCode.
				resultCallback.onError("网络异常");
			}
		}
	}

	/**
	 * Both methods are called from onPostExecute, on the main thread, and exactly one of them runs
	 * per request when a callback was given.
	 */
	public interface ResultCallback
	{
		void onResponse(TXY_OutCallInfo result);

		void onError(String errStr);
	}
}
