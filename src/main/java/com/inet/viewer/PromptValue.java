package com.inet.viewer;

/**
 * The value of a prompt: a single value, a range or several values.
 */
public abstract class PromptValue {
}
