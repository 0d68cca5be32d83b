// Stands in for PermissionUtils' Func (com.github.kayvannj:PermissionUtils, not served by any
// registry here); written from the app's calls in MapActivity and ShopProfileActivity.
package com.github.kayvannj.permission_utils;

public abstract class Func {

    protected abstract void call();
}
