/*
 * Builds the list of nodes from root down to leaf. It climbs getParent from the leaf, appends the
 * root, then reverses the list. toString joins each node's data text, and begin and end give the
 * first and last node, or null when the list is empty.
 */
package ru.pelraro.android.optimum.logic.producttree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.android.optimum.logic.tree.INode;

public class TreePath<T extends INode<?>> {

	private List<T> _path;
	
	public TreePath(T root, T leaf) {
		_path = new ArrayList<T>();
		if(root != null) {
			// If the leaf is not below the root, the climb ends when the parent becomes null and
			// the root is still appended. For example, root R and leaf L whose parent P has no
			// parent give [R, P, L].
			while(!root.equals(leaf)) {
				if(leaf == null)
					break;
				_path.add(leaf);
				leaf = (T)leaf.getParent();
			}
			_path.add(root);
		}
		// With a null root nothing is added, so begin and end return null.
		Collections.reverse(_path);
	}
	
	public T begin(){
		return _path.isEmpty() ? null : _path.get(0);
	}
	
	public T end(){
		return _path.isEmpty() ? null : _path.get(_path.size()-1);		
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for(T t : _path) {
			// A '>' goes before each node that has a parent, so the root gets no separator, for
			// example "Root>Group>Item".
			if(t.hasParent())
				sb.append('>');
			sb.append(t.getData().toString());
		}
		return sb.toString();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null || obj.getClass() != this.getClass())
			return false;
		TreePath<T> t = (TreePath<T>) obj;
		return _path.equals(t._path);
	}
	
	public List<T> getPath() {
		return _path;
	}
}
