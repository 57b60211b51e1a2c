/*
 * Walks a byte list as tag-length-value records, one record per next() call, and keeps the read
 * position between calls. Each call reads a tag of one or more bytes, then a length decoded by
 * Utils.getLength, then copies that many value bytes into a new list.
 */
package ru.pelraro.android.optimum.printing.fiscal.yarus.responses;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.printing.fiscal.yarus.Utils;

public class IteratorResponse {
	protected int _position = 0;
	protected List<Byte> _data = null;
	
	private int MULTI_BYTE = 31;
	private int HAS_NEXT = 128;
	
	public IteratorResponse(List<Byte> data) {
		this._data = data;
	}
	
	/**
	 * Returns null at the end of the data or when the value runs past the end. In that case the
	 * position may already have moved past the tag and length bytes.
	 */
	public Pair<List<Byte>, List<Byte>> next() {
		Pair<List<Byte>, List<Byte>> result = null;
		if (_data.size() > _position) {
			List<Byte> commandId = new ArrayList<Byte>();
			byte b = _data.get(_position);
			commandId.add(b);
			++_position;
			
			// A first byte with all five low bits set (0x1F) starts a multi-byte tag. Each later
			// byte is added while its top bit 0x80 is set, so 0x1F 0x81 0x02 gives a three-byte
			// tag.
			if ((b & MULTI_BYTE) == MULTI_BYTE) {
				for (int i = _position; i < _data.size(); ++i) {
					++_position;
					b = _data.get(i);
					commandId.add(b);
					if ((b & HAS_NEXT) == 0) {
						break;
					}
				} 

			}
			
			if (_data.size() > _position) {
				// first is used as the number of length bytes to skip, and second as the value
				// length.
				Pair<Integer,Integer> lenBytes = Utils.getLength(_data, _position);
				_position += lenBytes.first;
				if (_data.size() >= _position + lenBytes.second) {
					
					List<Byte> data = _data.subList(_position, _position + lenBytes.second);
					_position += lenBytes.second;
					result = new Pair<List<Byte>, List<Byte>>(commandId, new ArrayList<Byte>(data));
				}
			}
		}
		return result;
	}
	
}
