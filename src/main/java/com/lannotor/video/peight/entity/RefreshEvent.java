/*
 * Has no fields or methods; only its type identifies an instance.
 */
package com.lannotor.video.peight.entity;

public class RefreshEvent {
}
