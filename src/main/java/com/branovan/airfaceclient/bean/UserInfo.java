package com.branovan.airfaceclient.bean;

/**
 * Item type of LiveViewAdapter, which reads no member of it.
 */
public class UserInfo {
}
