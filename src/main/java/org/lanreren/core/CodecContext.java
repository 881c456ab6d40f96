package org.lanreren.core;

public interface CodecContext {
}
