package org.lanreren.core;

public interface DecodeService {
}
