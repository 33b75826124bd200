/*
 * Runs one prepared SOAP exchange off the caller's thread and reports the outcome through the
 * owning SealDataClient, keeping that client's busy and cancel flags current. It holds the owner's
 * lock for the whole run, so later requests queue behind this one.
 */
package com.ellatro.iproof.webservice;

import android.util.Log;

import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

class SealRequestThread extends Thread
{
    final SealDataClient owner;

    private final SoapSerializationEnvelope envelope;
    private final String                    sealReference;

    SealRequestThread(final SealDataClient owner, final SoapSerializationEnvelope envelope, final String sealReference)
    {
        this.owner = owner;

        this.envelope      = envelope;
        this.sealReference = sealReference;
    }


    @Override
    public void run()
    {
        // Blocks until any earlier request thread has released the lock.
        this.owner.lock.lock();

        synchronized(this.owner.stateLock)
        {
            this.owner.busy            = true;
            // Clearing the flag here stops a cancel aimed at the previous request from carrying
            // over to this one.
            this.owner.cancelRequested = false;
        }

        try
        {
            final HttpTransportSE transport = new HttpTransportSE(System.getProperty("iproof.ws.url", "http://ws.seal-service.example/AuthenticityService.asmx"));
            transport.call("http://tempuri.org/GetSealData", this.envelope);

            // A response that is not a SoapPrimitive throws ClassCastException and ends in the
            // error branch below.
            final SoapPrimitive resultstring = (SoapPrimitive)this.envelope.getResponse();

            // this block ensures that the response of a cancelled request is not processed
            synchronized(this.owner.stateLock) // one thread at a time must pass in this block (remember across all threads)
            {
                this.owner.busy = false; // this request is no more pending because the response is being managed
                if (!this.owner.cancelRequested)
                    this.owner.parseResponse(this.sealReference, resultstring.toString());
            }
        }
        catch(final Exception ex)
        {
            Log.w(SealDataClient.LOG_TAG, ex);

            synchronized(this.owner.stateLock)
            {
                this.owner.busy = false;
                // Parse failures from the block above also end up here, so a cancelled request
                // reports nothing on either path.
                if (!this.owner.cancelRequested)
                    this.owner.listener.onSealError(this.sealReference, ex.getMessage());
            }
        }
        finally
        {
            // Released on every path so the next queued request can run.
            this.owner.lock.unlock();
        }
    }
}
