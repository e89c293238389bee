/*
 * Drives the member import from a spreadsheet on mounted external storage: a workbook or a plain
 * file is written to the storage root, the import screen is reached through my shop or started
 * directly, its file list is waited on, and the first listed file is opened. One case checks that
 * a row repeating an earlier phone is shown once; the other checks that a file holding plain text
 * ends in the parse-error toast. Both depend on until, because the list and the file are read off
 * the main thread.
 */
package com.ixdelix.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdelix.ImportExcelFileActivity;
import com.ixdelix.LocalExcelFileListActivity;
import com.ixdelix.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** Importing VIP members from an Excel file on the phone: the file list, read with jxl. */
@RunWith(RobolectricTestRunner.class)
public class ImportMembersTest {

	/**
	 * Writes every row into a single sheet, with the row index r and the column index c becoming
	 * the Label's row and column. Ragged rows are allowed because each row's own length bounds c.
	 */
	private static void xls(File file, String[][] rows) throws Exception {
		WritableWorkbook book = Workbook.createWorkbook(file);
		WritableSheet sheet = book.createSheet("会员", 0);
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < rows[r].length; c++) {
				sheet.addCell(new Label(c, r, rows[r][c]));
			}
		}
		// The cells reach the file only on write; close then releases the workbook.
		book.write();
		book.close();
	}

	/**
	 * The file list and the file are read on threads of their own; Phone.waitFor lets little real
	 * time pass, so this waits until the screen shows the text (a toast shows once).
	 */
	static boolean until(Phone phone, String text) throws Exception {
		// Runs at most 100 rounds of a 50 ms sleep plus waitFor(100), then gives false instead of
		// failing. Callers that ignore the result still reach their own assertion, which then
		// reports the failure.
		for (int i = 0; i < 100; i++) {
			if (phone.screen().contains(text)) {
				return true;
			}
			Thread.sleep(50);
			phone.waitFor(100);
		}
		return false;
	}

	@Test
	public void membersOfAnExcelFileShowWithoutRepeatedPhones() throws Exception {
		Phone phone = new Phone(System.out);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A header and three members, with the last repeating the first member's phone, so two
		// distinct members remain to be shown.
		xls(new File(Environment.getExternalStorageDirectory(), "members.xls"), new String[][] {
				{"手机", "姓名", "性别"}, {"13900001111", "张三", "男"}, {"13900002222", "李四", "女"},
				{"13900001111", "张三", "男"}});
		MyShopTest.myShop(phone, MyShopTest.addShop("会员小店"));
		phone.item("gridview", 5);
		phone.click("import_with_excel");
		assertEquals(ImportExcelFileActivity.class, phone.top().getClass());
		phone.click("right_btn");
		assertEquals(LocalExcelFileListActivity.class, phone.top().getClass());
		// The result is ignored here: if the file never shows, the item tap or the activity check
		// that follows fails instead.
		until(phone, "members.xls");
		phone.item("listview", 0);
		until(phone, "李四");
		assertEquals(ImportExcelFileActivity.class, phone.top().getClass());
		ListView list = ((PullToRefreshListView) phone.top().findViewById(com.ixdelix.R.id.listview))
				.getRefreshableView();
		// The pull-to-refresh list's adapter also counts header and footer views, so they are
		// subtracted. Of the four sheet rows, the header and the repeated phone leave 2.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(phone.screen(), phone.screen().contains("李四"));
	}

	@Test
	public void aFileThatIsNoSpreadsheetCannotBeRead() throws Exception {
		Phone phone = new Phone(System.out);
		Seller.login("店主");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Plain text bytes under an .xls name: the file list shows the file by its name, but jxl
		// cannot parse it.
		java.nio.file.Files.write(new File(Environment.getExternalStorageDirectory(), "bad.xls").toPath(),
				"not a workbook".getBytes("UTF-8"));
		phone.start(".ImportExcelFileActivity");
		phone.click("right_btn");
		until(phone, "bad.xls");
		phone.item("listview", 0);
		// Only this wait is asserted, because the toast shows once and no later screen state would
		// reveal it.
		assertTrue(until(phone, "toast: 解析文件出错"));
	}
}
