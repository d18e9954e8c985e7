/*
 * Draws a 3x3 grid of circles and turns one touch gesture into an ordered list of cells. Touch
 * events hit-test each finger position against the unselected circles. Each hit, plus any cell
 * skipped over in a straight line, is appended to pattern and marked in drawn. onDraw renders
 * lines between consecutive cells and a trailing line to the finger. The listener is told when a
 * pattern starts, grows, is cleared or finishes, and it receives copies of the list.
 * setDisplayMode only changes the colour, while clearPattern resets the list and the selection
 * grid together.
 */
package com.sybelia.bews.accountmanage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的 3x3 九宫格, 手指划过的点依次连成图案
 */
public class LockPatternView extends View {

	/** 未选中的圆圈颜色 */
	private static final int COLOR_DEFAULT = Color.rgb(0xb0, 0xb0, 0xb0);
	/** 正确(正在画)时的颜色 */
	private static final int COLOR_CORRECT = Color.rgb(0x2e, 0x9c, 0xe8);
	/** 错误时的颜色 */
	private static final int COLOR_WRONG = Color.rgb(0xe8, 0x3c, 0x3c);

	/**
	 * 九宫格中的一个点
	 */
	public static class Cell {
		/**
		 * All nine cells are created once and shared, so Cell.of returns the same instance for a
		 * position and reference comparison works.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		/**
		 * @param row
		 *            0-2
		 * @param column
		 *            0-2
		 */
		public static Cell of(int row, int column) {
			// Rejects positions outside the grid instead of letting the array lookup throw.
			if (row < 0 || row > 2 || column < 0 || column > 2) {
				throw new IllegalArgumentException("row and column must be 0-2");
			}
			return CELLS[row][column];
		}

		@Override
		public String toString() {
			return "(row=" + row + ",column=" + column + ")";
		}
	}

	/**
	 * 图案的显示方式
	 */
	public enum DisplayMode {
		/** 正常 */
		Correct,
		/** 错误, 以红色显示 */
		Wrong
	}

	/**
	 * 画图案的回调
	 */
	public interface OnPatternListener {
		/** 开始画 */
		void onPatternStart();

		/** 图案被清除 */
		void onPatternCleared();

		/** 加入了一个点 */
		void onPatternCellAdded(List<Cell> pattern);

		/** 画完(抬起手指) */
		void onPatternDetected(List<Cell> pattern);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	/**
	 * Mirrors pattern as a lookup table so membership checks in detectCell and addCell cost one
	 * array read. The two must always be changed together.
	 */
	private final boolean[][] drawn = new boolean[3][3];
	private DisplayMode displayMode = DisplayMode.Correct;
	private OnPatternListener onPatternListener;
	private boolean inProgress;
	private float touchX, touchY;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		this.onPatternListener = onPatternListener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	/**
	 * 清除图案
	 */
	public void clearPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				drawn[i][j] = false;
			}
		}
		displayMode = DisplayMode.Correct;
		inProgress = false;
		invalidate();
		if (onPatternListener != null) {
			onPatternListener.onPatternCleared();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// An unspecified dimension copies the other one, then any dimension that is not exact
		// becomes the smaller of the two. For example, width exactly 600 and height at most 800
		// gives 600x600.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = height;
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = width;
		}
		int size = Math.min(width, height);
		setMeasuredDimension(
				MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : size,
				MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : size);
	}

	/** 每格的边长 */
	private float cellSize() {
		// The grid is a square sized by the smaller padded dimension. For example, 600x900 without
		// padding gives cells of 200.
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		float gridWidth = cellSize() * 3;
		// Centres the square in the spare space. With 600x900, left is 0 and top is
		// (900-600)/2=150, so centerX(1)=300 and centerY(0)=250.
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - gridWidth) / 2;
		return left + cellSize() * (column + 0.5f);
	}

	private float centerY(int row) {
		float gridHeight = cellSize() * 3;
		float top = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom() - gridHeight) / 2;
		return top + cellSize() * (row + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = cellSize();
		// Before layout the size is zero, so nothing is drawn.
		if (cell <= 0) {
			return;
		}
		float radius = cell * 0.3f;
		int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

		// 连线
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(cell * 0.05f);
		paint.setColor(color);
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1);
			Cell b = pattern.get(i);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column),
					centerY(b.row), paint);
		}
		// The line from the last cell to the finger is drawn only while a gesture is in progress.
		if (inProgress && !pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
		}

		// 圆圈
		paint.setStrokeWidth(cell * 0.02f);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float cx = centerX(j);
				float cy = centerY(i);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(drawn[i][j] ? color : COLOR_DEFAULT);
				canvas.drawCircle(cx, cy, radius, paint);
				if (drawn[i][j]) {
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(cx, cy, radius * 0.35f, paint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch starts from an empty pattern, so onPatternCleared fires before
			// onPatternStart.
			clearPattern();
			touchX = x;
			touchY = y;
			Cell cell = detectCell(x, y);
			if (cell != null) {
				inProgress = true;
				if (onPatternListener != null) {
					onPatternListener.onPatternStart();
				}
				addCell(cell);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			touchX = x;
			touchY = y;
			Cell hit = detectCell(x, y);
			if (hit != null) {
				// If the down point missed every circle, the gesture starts when the finger first
				// enters one during a move.
				if (!inProgress) {
					inProgress = true;
					if (onPatternListener != null) {
						onPatternListener.onPatternStart();
					}
				}
				addCell(hit);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (inProgress) {
				inProgress = false;
				invalidate();
				// Listeners get a copy, so later clearing or appending does not change the list
				// they hold.
				if (onPatternListener != null && !pattern.isEmpty()) {
					onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * 手指所在的未选中的点, 需落在圆圈内
	 */
	private Cell detectCell(float x, float y) {
		float cell = cellSize();
		if (cell <= 0) {
			return null;
		}
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dx = x - centerX(j);
				float dy = y - centerY(i);
				// The squared hit radius is 0.16 times cell squared, i.e. 0.4 of a cell, a little
				// larger than the drawn radius of 0.3. Selected cells are skipped, so a cell can
				// appear only once.
				if (!drawn[i][j] && dx * dx + dy * dy <= cell * cell * 0.16f) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	/**
	 * 加入一个点; 与上一个点之间隔着的未选中的点一并加入
	 */
	private void addCell(Cell cell) {
		if (!pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			int rowSum = last.row + cell.row;
			int columnSum = last.column + cell.column;
			// When both sums are even, the two cells lie on a straight line with a grid cell
			// exactly between them. (0,0) to (2,2) gives sums 2,2 and adds (1,1) first, while
			// (0,0) to (0,1) gives an odd column sum and adds nothing.
			if (rowSum % 2 == 0 && columnSum % 2 == 0) {
				Cell middle = Cell.of(rowSum / 2, columnSum / 2);
				if (!drawn[middle.row][middle.column]) {
					appendCell(middle);
				}
			}
		}
		appendCell(cell);
	}

	private void appendCell(Cell cell) {
		drawn[cell.row][cell.column] = true;
		pattern.add(cell);
		if (onPatternListener != null) {
			onPatternListener.onPatternCellAdded(new ArrayList<Cell>(pattern));
		}
	}
}
