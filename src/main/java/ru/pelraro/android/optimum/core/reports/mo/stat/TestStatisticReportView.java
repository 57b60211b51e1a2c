/*
 * Presents test statistics as a table report. Each update rebuilds the data holder from a Bundle,
 * and the table methods read rows from it by index. Question rows fill two or three columns:
 * question, user answer and optionally the correct answer. Block rows are flagged as full-width
 * headers that show the block name. Rows are not clickable, the report is not printable, and its
 * status line is the header text from the Bundle.
 */
package ru.pelraro.android.optimum.core.reports.mo.stat;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.core.reports.ReportHTMLBuilder;
import ru.pelraro.android.optimum.core.reports.mo.IEducationReport;

public class TestStatisticReportView extends Report implements IEducationReport{

    public static final int REPORT_ID = 1501;
    /**
     * Bundle keys read by TestStatisticReportData; callers use them to supply the items, the
     * column flag and the status header.
     */
    public static final String STATISTIC_ITEMS = "key_statistic_items";
    public static final String SHOW_CORRECT_ANSWER = "key_show_correct_answer";
    public static final String STATISTIC_HEADER = "key_statistic_header";

    private Context _context;
    private TestStatisticReportData _data;

    public TestStatisticReportView(Context context, Bundle data) {
        _context = context;
        // Builds the data holder at once, so row and field queries work right after construction.
        update(data);
    }

    @Override
    public void update(Bundle data) {
        _data = new TestStatisticReportData(_context, data);
    }

    @Override
    public int getReportType() {
        return REPORT_ID;
    }

    @Override
    public int getRowCount() {
        return _data.getItemCount();
    }

    @Override
    public int getFieldCount() {
        // With the flag false only the question and user-answer columns appear; column 2 is added
        // when it is true.
        return _data.showCorrectAnswers() ? 3 : 2;
    }

    @Override
    public String getField(int row, int col) {
        // Expects a question row; block rows are identified by isRowColspanHeader and titled by
        // getRowColspanHeaderTitle.
        StatisticQuestion item = (StatisticQuestion) _data.getItem(row);
        switch (col) {
            case 0:
                return item.getQuestion();
            case 1:
                ArrayList<String> answers = item.getAnswer();
                if (answers == null || answers.isEmpty()) {
                    return "";
                }
                // One answer is returned as plain text, while two or more, for example ["A", "B"],
                // are passed to ReportHTMLBuilder.putArrayToHTML.
                return (answers.size() == 1) ?
                        answers.get(0) : ReportHTMLBuilder.putArrayToHTML(answers);
            case 2:
                ArrayList<String> correctAnswers = item.getCorrectAnswer();
                if (correctAnswers == null || correctAnswers.isEmpty()) {
                    return "";
                }
                return (correctAnswers.size() == 1) ?
                        correctAnswers.get(0) : ReportHTMLBuilder.putArrayToHTML(correctAnswers);
            default:
                return "";
        }
    }

    @Override
    public String getFieldHeader(int col) {
        switch (col) {
            case 0:
                return _context.getString(R.string.statistic_question);
            case 1:
                return _context.getString(R.string.statistic_user_answer);
            case 2:
                return _context.getString(R.string.statistic_correct_answer);
            default:
                return "";
        }
    }

    @Override
    public String getExtraStyle(int row, int col) {
        IStatisticItem item = _data.getItem(row);
        if (item instanceof StatisticQuestion) {
            StatisticQuestion question = (StatisticQuestion) item;
            // Column 0, the question text, is never red; the answer columns turn red only for
            // wrong answers. Any non-question row gets the header style.
            if (col > 0 && !question.isCorrect())
                return "redFont";
            else
                return null;
        } else {
            return "statisticHeader";
        }
    }

    @Override
    public boolean isRowColspanHeader(int row) {
        return _data.getItem(row) instanceof StatisticBlock;
    }

    @Override
    public String getRowColspanHeaderTitle(int row) {
        StatisticBlock block = (StatisticBlock) _data.getItem(row);
        return block.getName();
    }


    @Override
    public boolean isRowClickable(int row) {
        return false;
    }

    @Override
    public Bundle getDetailsBundle(int row) {
        return null;
    }

    @Override
    public boolean isPrintable() {
        return false;
    }

    @Override
    public IPrintableReport getPrintable(Bundle data) {
        return null;
    }

    @Override
    public String getReportStatus() {
        return _data.getHeader();
    }
}
