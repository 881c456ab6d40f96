/*
 * Stand-in for the native PDF decoder, which cannot run here.
 */
package org.lanreren.pdfdroid.codec;

import org.lanreren.core.CodecContext;

public class PdfContext implements CodecContext {
}
