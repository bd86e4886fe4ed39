/* Stand-in for the flyup framework's DefaultCallBack: a NetWorkCallBackImpl to override in part. */
package com.flyup.net;

public class DefaultCallBack extends NetWorkCallBackImpl {
}
