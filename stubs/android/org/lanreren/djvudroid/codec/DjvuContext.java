/*
 * Stand-in for the native DjVu decoder, which cannot run here.
 */
package org.lanreren.djvudroid.codec;

import org.lanreren.core.CodecContext;

public class DjvuContext implements CodecContext {
}
