/*
 * Wraps a response stream and, while counting is enabled, adds up the bytes returned by
 * read(byte[], int, int); getFlow() reports that total.
 */
package com.solvivo.home.net;

import java.io.IOException;
import java.io.InputStream;

public class AgentInputStream
{
	private InputStream mInputStream;

	private boolean mStat;
	private int mFlow;

	public AgentInputStream(InputStream inputStream)
	{
		mInputStream = inputStream;

		mStat = true;
		mFlow = 0;
	}

	public AgentInputStream(InputStream inputStream, boolean stat)
	{
		mInputStream = inputStream;

		mStat = stat;
		mFlow = 0;
	}

	public InputStream getImpl()
	{
		return mInputStream;
	}

	public int read(byte[] b, int offset, int length) throws IOException
	{
		int ret = mInputStream.read(b, offset, length);
		// End of stream (-1) and zero-byte reads add nothing, and reads made directly on getImpl()
		// are not counted.
		if(mStat && ret > 0)
			mFlow += ret;

		return ret;
	}

	public int getFlow()
	{
		return mFlow;
	}

	public void close() throws IOException
	{
		mInputStream.close();
	}
}
