/*
 * Fetches the Google advertising id off the main thread with AsyncTask and passes it to a
 * GetGoogleAdidCallback. doInBackground stores any caught exception in a field. onPostExecute then
 * runs on the UI thread and checks that field to choose between isSuccess and isError.
 */
package com.seltano.mobileid.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GetGoogleAdidTask extends AsyncTask<Void,Void,String> {

    private Context context;
    private Exception exception;
    private GetGoogleAdidCallback getGoogleAdidCallback;
    public GetGoogleAdidTask(Context context, GetGoogleAdidCallback getGoogleAdidCallback) {
        this.context = context;
        this.getGoogleAdidCallback = getGoogleAdidCallback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Returned unchanged if the lookup throws; in that case the stored exception makes
        // onPostExecute report an error instead.
        String adId = "";
        try{
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adId = adInfo.getId();
        }catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            exception = e;
        }
        return adId;
    }

    @Override
    protected void onPostExecute(String resultAdid) {
        super.onPostExecute(resultAdid);
        // Success depends only on whether an exception was stored, not on the id's content.
        if(exception == null) {
            getGoogleAdidCallback.isSuccess(resultAdid);
        }else{
            getGoogleAdidCallback.isError(exception);
        }
    }
}
