/*
 * A base class with empty hooks, so callers override only the dialog events they handle.
 */
package com.prilaren.library.callback;

public abstract class DialogCallback<T> {

    public void onOk() {
    }

    public void onCancel() {
    }

    public void onLeft() {
    }

    public void onRight() {
    }

    public void onItemClick(int position,T content){

    }

    public void onFinish(String... contents) {
    }
}
