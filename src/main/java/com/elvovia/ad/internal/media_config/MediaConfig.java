/*
 * Has no fields and keeps Object's identity equality, so configs compare by instance.
 */
package com.elvovia.ad.internal.media_config;

public class MediaConfig {
}
