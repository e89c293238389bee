/*
 * Adapts a list of mixed entity types to the wheel adapter interface by turning each element into
 * its display label. getItem returns the label for an index in range and null otherwise, and
 * getItemsCount is the list size.
 */
package com.ixdelix.whole.wheelview;

import com.ixdelix.entity.AreaEnity;
import com.ixdelix.entity.AreaItemEnity;
import com.ixdelix.entity.LabelEnity;

import java.util.List;

public class DataWheelAdapter<T> implements com.contrarywind.adapter.WheelAdapter {
	List<T> mDatas;

	public DataWheelAdapter(List<T> datas) {
		mDatas = datas;
	}

	@Override
	public int indexOf(Object o) {
		// Returns 0 whatever object is passed.
		return 0;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			T obj = mDatas.get(index);
			String s = "";
			// The label comes from LabelEnity's name field, from a String itself, or from getName
			// on either area type; an element of any other type gives an empty string.
			if (obj instanceof LabelEnity) {
				LabelEnity enity = (LabelEnity) obj;
				s = enity.name;
			}
			if (obj instanceof String) {
				s = (String) obj;
			}
			if (obj instanceof AreaEnity) {
				AreaEnity enity = (AreaEnity) obj;
				s = enity.getName();
			}
			if (obj instanceof AreaItemEnity) {
				AreaItemEnity enity = (AreaItemEnity) obj;
				s = enity.getName();
			}
			return s;
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return mDatas.size();
	}
}
