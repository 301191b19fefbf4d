package com.brinorel.moanews.item;

/**
 * Holder for a single mentorDeviceId String.
 */
public class MentorDeviceIdItem {
    public String mentorDeviceId;
}
