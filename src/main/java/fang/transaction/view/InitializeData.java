/*
 * Turns lists of chart records into GraphViewData arrays. Kept points get indexes 0, 1, 2… in list
 * order, and null entries are skipped. getXFDealValues handles XFDealChartInfo directly, while
 * DataConvert lets a subclass map any type to an x label and a y value.
 */
package fang.transaction.view;

import com.pelmetro.homecloud.utils.StringUtils;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.KeyValuePair;

import fang.transaction.entity.XFDealChartInfo;

import java.util.ArrayList;
import java.util.List;

public class InitializeData {

	public static GraphView.GraphViewData[] getXFDealValues(List<XFDealChartInfo> list) {
		int list_size = list.size();
		int j = 0;
		List<GraphView.GraphViewData> _values = new ArrayList<GraphView.GraphViewData>();
		for (int i = 0; i < list_size; i++) {
			if (list.get(i) != null
					&& !StringUtils.isNullOrEmpty(list.get(i).time)) {
				// A time of the form yyyy.MM becomes yyyy-MM, and because it then holds a dash,
				// its first two characters are dropped, giving yy-MM.
				String X = list.get(i).time.replace('.', '-');
				if (X.split("-").length > 1) {// 年月日格式
					X = X.substring(2);// 去掉年份前两位
				}
				// The record's state is written back into the input list and also passed with each
				// point. Non-numeric m_maketao text makes Double.valueOf throw.
				Double Y = 0.0;
				if (!StringUtils.isNullOrEmpty(list.get(i).m_maketao)) {
					Y = Double.valueOf(list.get(i).m_maketao);
					list.get(i).setState("");
				} else {
					list.get(i).setState("3");// 设置值为空的状态
				}
				
				_values.add(new GraphView.GraphViewData(new KeyValuePair(j, X), Y,
						list.get(i).getState()));
				j++;
			}
		}
		GraphView.GraphViewData datas[] = null;
		try {
			datas = _values.toArray(new GraphView.GraphViewData[0]);
		} catch (Exception e) {

		}
		return datas;
	}
	
	public static abstract class DataConvert<T> {
		
		public GraphView.GraphViewData[] convertList(List<T> list) {
			int list_size = list.size();
			int j = 0;
			List<GraphView.GraphViewData> _values = new ArrayList<GraphView.GraphViewData>();
			for (int i = 0; i < list_size; i++) {
				if (list.get(i) != null) {
					DataBean bean = convertBean(list.get(i));
					if (bean != null) {
						// An empty x aborts the whole conversion. A null bean from convertBean is
						// skipped without using up an index.
						if (StringUtils.isNullOrEmpty(bean.x))
							throw new IllegalArgumentException("x can't be empty");
						_values.add(new GraphView.GraphViewData(new KeyValuePair(j, bean.x), bean.y));
						j++;
					}
				}
			}
			GraphView.GraphViewData datas[] = null;
			try {
				datas = _values.toArray(new GraphView.GraphViewData[0]);
			} catch (Exception e) {

			}
			return datas;
		}
		
		protected abstract DataBean convertBean(T t);
		
		public class DataBean {
			
			public String x;
			
			public double y;
		}
	}

}
