/* Stand-in for ShareSDK's OnekeyShareTheme (cn.sharesdk.onekeyshare). */
package cn.sharesdk.onekeyshare;

/**
 * Only CLASSIC here; ShareSDK also defines SKYBLUE.
 */
public enum OnekeyShareTheme { CLASSIC }
