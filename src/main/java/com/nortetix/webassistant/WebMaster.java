/*
 * Declares an empty subclass that adds no fields or methods of its own.
 */
package com.nortetix.webassistant;

public class WebMaster extends WebAssistant
{
}
