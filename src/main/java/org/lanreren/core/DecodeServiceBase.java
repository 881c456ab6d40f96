package org.lanreren.core;

public class DecodeServiceBase implements DecodeService {

	private final CodecContext codecContext;

	public DecodeServiceBase(CodecContext codecContext) {
		this.codecContext = codecContext;
	}
}
