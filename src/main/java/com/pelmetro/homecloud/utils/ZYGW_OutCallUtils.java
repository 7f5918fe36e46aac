package com.pelmetro.homecloud.utils;

import com.pelmetro.homecloud.entity.TXY_OutCallInfo;
import com.pelmetro.homecloud.entity.ZYGW_OutCallInfo;

/**
 * Singleton that starts an outbound call request and reports the parsed result through the
 * callback. The request, its answer and the result codes are those of TXY_OutCallUtils, which
 * sends it.
 */
public class ZYGW_OutCallUtils
{
	private static ZYGW_OutCallUtils outCallUtils = new ZYGW_OutCallUtils();

	private ZYGW_OutCallUtils()
	{
	}

	public static ZYGW_OutCallUtils getOutCallUtils()
	{
		return outCallUtils;
	}

	public void OutCall(String CustomerPhone, String AdvisorPhone, String CityName, String CustomerID, String TaskID, String EncryptKey, String IntendId, String CallType, String SellerId, final ResultCallback resultCallback)
	{
		TXY_OutCallUtils.getOutCallUtils().OutCall(CustomerPhone, AdvisorPhone, CityName, CustomerID, TaskID, EncryptKey, IntendId, CallType, SellerId,
				resultCallback == null ? null : new TXY_OutCallUtils.ResultCallback()
				{
					@Override
					public void onResponse(TXY_OutCallInfo result)
					{
						resultCallback.onResponse(result);
					}

					@Override
					public void onError(String errStr)
					{
						resultCallback.onError(errStr);
					}
				});
	}

	public interface ResultCallback
	{
		void onResponse(ZYGW_OutCallInfo result);

		void onError(String errStr);
	}
}
