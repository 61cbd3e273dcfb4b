/*
 * Groups static pass-throughs to platform calls that need newer API levels, so callers in the
 * activity package reach them from one place. Each method forwards its arguments unchanged and
 * returns the platform result.
 */
package com.beltatro.university.activity;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;

final class ApiCompatHelper {



       /**
        * NotificationChannel exists only from API 26, so callers must check the SDK level first,
        * as createNotificationChannel does.
        */
       @androidx.annotation.RequiresApi(api = android.os.Build.VERSION_CODES.O)
    static NotificationChannel newNotificationChannel(String channelId, CharSequence name, int importance){

        return new NotificationChannel(channelId, name, importance);
    }


    /**
     * Every registerReceiver overload calls the three-argument Context method added in API 26,
     * passing intValue as its receiver flags. The overloads differ only in the declared type of
     * the first parameter.
     */
    static Intent registerReceiver(FragmentActivity fragmentActivity, BroadcastReceiver receiver, IntentFilter intentFilter, int intValue )
    {
        return fragmentActivity.registerReceiver(receiver, intentFilter, intValue);
    }

    static Intent registerReceiver(com.beltatro.university.activity.ActivityDettaglioLezione activityDettaglioLezione, BroadcastReceiver receiver, IntentFilter intentFilter, int intValue )
    {
        return activityDettaglioLezione.registerReceiver(receiver, intentFilter, intValue);
    }

    static Intent registerReceiver(ActivityGestioneProfili activityGestioneProfili, BroadcastReceiver receiver, IntentFilter intentFilter, int intValue )
    {
        return activityGestioneProfili.registerReceiver(receiver, intentFilter, intValue);
    }

    static Intent registerReceiver(ActivityRubrica activityRubrica, BroadcastReceiver receiver, IntentFilter intentFilter, int intValue )
    {
        return activityRubrica.registerReceiver(receiver, intentFilter, intValue);
    }

    static Intent registerReceiver(ActivityTryLoginEsse3 activityTryLoginEsse3, BroadcastReceiver receiver, IntentFilter intentFilter, int intValue )
    {
        return activityTryLoginEsse3.registerReceiver(receiver, intentFilter, intValue);
    }

    static Intent registerReceiver(com.beltatro.university.activity.LoadingActivity loadingActivity, BroadcastReceiver receiver, IntentFilter intentFilter, int intValue )
    {
        return loadingActivity.registerReceiver(receiver, intentFilter, intValue);
    }

    /**
     * getSystemService(Class) needs API 23; the caller casts the returned Object.
     */
    static Object getSystemService(ActivityHome activityHome,  Class<?> serviceClass){

        return activityHome.getSystemService(serviceClass);
    }

    /**
     * Activity.requestPermissions needs API 23. The outcome arrives in that activity's
     * onRequestPermissionsResult with the same requestCode.
     */
    static void requestPermissions(ActivityListaAuleStudio activityListaAuleStudio,String[] permissions, int requestCode)  {

        activityListaAuleStudio.requestPermissions(permissions, requestCode);

    }

}
