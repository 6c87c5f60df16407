package com.jalvavik.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.rensabex.ConferenceInfo;
import com.rensabex.DepartmentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Screens read their arguments under "Parcelable", "Serializable", "String", "Mode" and the bundle's own keys. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityNavigatorTest {

    @Test
    public void argumentsGoUnderTheKeysTheReceiversRead() {
        ConferenceInfo conf = new ConferenceInfo();
        conf.ConfID = 1234;
        Bundle bundle = new Bundle();
        bundle.putString("Depart", "d1");
        Intent intent = ActivityNavigator.buildIntent(RuntimeEnvironment.getApplication(), Object.class,
                new DepartmentInfo(), conf, bundle, "key", 5);

        // A round trip through a Parcel, as when the target activity is started.
        Intent received = new Intent(intent);
        Parcel parcel = Parcel.obtain();
        received.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        received = Intent.CREATOR.createFromParcel(parcel);
        received.setExtrasClassLoader(ConferenceInfo.class.getClassLoader());

        assertEquals(1234, ((ConferenceInfo) received.getParcelableExtra("Parcelable")).ConfID);
        assertEquals(DepartmentInfo.class, received.getSerializableExtra("Serializable").getClass());
        assertEquals("key", received.getStringExtra("String"));
        assertEquals(5, received.getIntExtra("Mode", 0));
        assertEquals("d1", received.getExtras().getString("Depart"));
    }
}
