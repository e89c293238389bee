/*
 * Reads members from the first sheet of a workbook through jxl and builds one VipMember per row
 * from the first five cells as trimmed text. The workbook is closed in finally even when a row
 * fails. BiffException and IOException from opening the file go to the caller.
 */
package com.ixdelix.global;

import android.content.Context;

import com.ixdelix.entity.VipMember;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * 从 Excel（.xls）读会员：第一张表，每行依次为手机号、姓名、性别、余额、积分；
 * 第一行不是手机号时当作表头跳过，手机号为空的行跳过
 */
public class ExcelData {

	private ExcelData() {
	}

	public static List<VipMember> ReadExcel(String path, Context context) throws BiffException, IOException {
		List<VipMember> list = new ArrayList<VipMember>();
		Workbook workbook = Workbook.getWorkbook(new File(path));
		try {
			Sheet sheet = workbook.getSheet(0);
			for (int row = 0; row < sheet.getRows(); row++) {
				Cell[] cells = sheet.getRow(row);
				String phone = cellText(cells, 0);
				if (phone.length() == 0) {
					continue;
				}
				// Only row 0 is tested against digits; later rows are imported whenever their
				// first cell is non-empty.
				if (row == 0 && !phone.matches("\\d+")) {
					continue;
				}
				list.add(new VipMember(phone, cellText(cells, 1), cellText(cells, 2),
						cellText(cells, 3), cellText(cells, 4)));
			}
		} finally {
			workbook.close();
		}
		return list;
	}

	/**
	 * Short rows, null cells and null contents all give "", so rows with fewer than five cells
	 * still load without null fields.
	 */
	private static String cellText(Cell[] cells, int index) {
		if (cells == null || index >= cells.length || cells[index] == null) {
			return "";
		}
		String text = cells[index].getContents();
		return text == null ? "" : text.trim();
	}
}
