// Stand-in for the platform SDK's web order bean: plain replacement so the app's code runs; not the real SDK.
package com.talnora.googlepay.bean;

public class WebOrderBean {
}
