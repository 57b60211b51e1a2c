/*
 * Walks a byte list of tag-length-value records. Each call to next returns the tag bytes and a
 * copy of the value and moves _position past the record; it returns null at the end of the data.
 */
package ru.pelraro.android.optimum.fiscal.yarus.responses;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.fiscal.yarus.Utils;

public class IteratorResponse {
	protected int _position = 0;
	protected List<Byte> _data = null;
	
	public IteratorResponse(List<Byte> data) {
		_data = data;
	}
	
	private int MULTI_BYTE = 0b00011111;
	private int HAS_NEXT = 0b10000000;
	
	
	public Pair<List<Byte>, List<Byte>> next() {
		Pair<List<Byte>, List<Byte>> result = null;
		
		if (_data.size() > _position) {
			final List<Byte> commandId = new ArrayList<Byte>();
			final byte first = _data.get(_position);
			commandId.add(first);
			_position++;
		
			// A first byte whose low five bits are all set starts a multi-byte tag. Following
			// bytes join the tag up to and including the first one with its high bit clear, so 1F
			// 03 is one tag.
			if ((MULTI_BYTE & first) == MULTI_BYTE) {
				for (int i = _position; i < _data.size(); i++) {
					_position++;
					byte next = _data.get(i);
					commandId.add(next);
					if ((HAS_NEXT & next) == 0) {
						break;
					}
				}
			}
			
			if (_data.size() > _position) {
				final Pair<Integer, Integer> length = Utils.getLength(_data, _position);
				
				_position += length.first;
				// If the value would run past the end, next returns null, though _position has
				// already moved past the tag and length.
				if (_data.size() >= _position + length.second) {
					final List<Byte> data = _data.subList(_position, _position + length.second);
					_position += length.second;
					// subList is only a view of _data, so the value is copied.
					List<Byte> copy = new ArrayList<Byte>(data);
					result = new Pair<List<Byte>, List<Byte>>(commandId, copy);
				}
			}
		}
			
		return result;
	}

}
