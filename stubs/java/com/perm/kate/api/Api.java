package com.perm.kate.api;

/**
 * Stand-in for the Kate VK API client (not served here). VkHelper only declares a field of it.
 */
public class Api {
}
