/*
 * Base for tests that need the seed user signed in before each test.
 */
package com.velbelio.lottery;

import com.velbelio.AppTestBase;
import com.velbelio.base.LCApplication;
import com.velbelio.model.User;
import com.velbelio.webUtil.ApiResponse;
import com.velbelio.webUtil.NetWebManager;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** Logs the seed user (test / test123) in through login/userLogin, as LoginActivity does. */
abstract class LoggedInTestBase extends AppTestBase {
    /**
     * The seed user's id, which subclasses use to find that user's records in the server store.
     */
    static final String USER_ID = "1001";

    @Before
    public void logIn() {
        login();
    }
}
