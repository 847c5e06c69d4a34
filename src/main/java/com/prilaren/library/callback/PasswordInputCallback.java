/*
 * A single hook that receives a password input's entered content.
 */
package com.prilaren.library.callback;

public interface PasswordInputCallback {

    void onInputAll(String content);

}
