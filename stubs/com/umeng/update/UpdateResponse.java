/*
 * Stand-in for the umeng update SDK, which no package registry serves: the newer version that an
 * update check found. The stand-in's check never finds one.
 */
package com.umeng.update;

public class UpdateResponse {
}
