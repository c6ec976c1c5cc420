/*
 * Android test case that runs AutoAccountDbManger.updateAuto() once against the application object
 * from MeApplication.getApplication().
 */
package com.lanvolin.squirrelaccountbook.test;

import android.test.AndroidTestCase;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.db.AutoAccountDbManger;

public class DbTest extends AndroidTestCase {

    public void testAuto(){
        new AutoAccountDbManger(MeApplication.getApplication()).updateAuto();

    }
}
