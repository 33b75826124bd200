package com.ellatro.iproof.scan;

import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs a GET on a worker thread, raced by a 60 s timeout thread. Whichever finishes first
 * delivers, under ScanSession.lock.
 */
public class HttpFetcher
{
	Thread		fetchThread		= null;
	long		fetchThreadId	= 0;
	Thread		timeoutThread	= null;
	long		timeoutThreadId	= 0;
	DataCallback	callback	= null;
	static final Charset	ISO_8859_1	= Charset.forName("ISO-8859-1");
	
	public HttpFetcher(DataCallback dataCallback)
	{
		callback = dataCallback;
	}
	
	public void reset()
	{
		fetchThreadId = 0;
		fetchThread = null;
		timeoutThreadId = 0;
		timeoutThread = null;
	}
	
	public void fetch(final String url)
	{
		// Clearing the ids detaches any earlier fetch, so its result is dropped.
		reset();
		
		if (url == null)
		{
			deliver(null);
			return;
		}

		try
		{
			fetchThread = new Thread()
			{
				private final String myUrl = url;
						
				@Override
				public void run()
				{
					String data = null;
					
					try
					{
						data = download(myUrl);
					}
					catch (Throwable ex) {}
					
					// Delivers only if this thread is still the current fetch, not replaced by a
					// newer fetch or a timeout; deliver's reset then clears the timeout id, so the
					// timeout thread delivers nothing afterwards.
					synchronized (ScanSession.lock)
					{
						if (fetchThreadId == Thread.currentThread().getId())
							deliver(data);
					}
				}
			};
			
			fetchThreadId = fetchThread.getId();
			fetchThread.start();
			
			timeoutThread = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						// 60000 ms is 60 seconds.
						Thread.sleep(60000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					synchronized (ScanSession.lock)
					{
						if (timeoutThreadId == Thread.currentThread().getId())
							deliver(null);
					}
				}
			};
			
			timeoutThreadId = timeoutThread.getId();
			timeoutThread.start();
		}
		catch (Throwable e)
		{
			deliver(null);
		}
	}
	
	String download(String url)
	{
		String prevLine = null;
    		
		try
		{
			HttpClient client = new DefaultHttpClient();
			StringBuffer buffer = new StringBuffer();
			HttpResponse resp = client.execute(new HttpGet(url));
			
			InputStream response = resp.getEntity().getContent();
			int headersize = (int)resp.getEntity().getContentLength();
			
			byte[] b = new byte[256];
			int r = 0;

			while (true)
			{
				r = response.read(b);
				
				if (-1 == r)
					break;

				// one char a byte, so that deliver gives back the very bytes received
				prevLine = new String(b, 0, r, ISO_8859_1);
				buffer.append(prevLine);
			}
			
			response.close();
			
			return buffer.toString();
		}
		catch (Throwable e)
		{
			System.out.println(e);
		}

		return null;
	}
	
	/**
	 * reset runs first so neither thread can deliver again. A null string becomes null bytes.
	 */
	void deliver(String data)
	{
		synchronized (ScanSession.lock)
		{
			reset();
			
			byte[] bdata = null;	
			
			if (data != null)
				bdata = data.getBytes(ISO_8859_1);
			
			callback.onData(bdata);
		}
	}
}
