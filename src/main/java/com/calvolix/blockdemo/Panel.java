/*
 * Runs one sliding-block puzzle screen on a SurfaceView. init turns a flat list of level strings
 * into blocks on a six-by-six grid, and getMap rebuilds mapArray from their pixel positions.
 * onTouchEvent drags the touched block along its axis between the obstacles found in mapArray, and
 * onDraw animates the release snap and the winning block's exit before painting everything. Block
 * positions, the move states needMove and blockNext, and the lock and win flags are shared between
 * the touch and draw paths. PanelStart must run after appWidth, appHeight and setAdView are set,
 * because it picks the layout, builds the difficulty bar and the drawing thread, and calls init.
 * Winning pauses the board; the next release loads the following level through GamePlay or leaves
 * the game when none remain.
 */
package com.calvolix.blockdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.admob.android.ads.AdView;

import java.util.ArrayList;

/**
 * Implements SurfaceHolder.Callback so the drawing thread starts and stops with the surface;
 * PanelStart registers this object as the callback.
 */
class Panel extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Static, so every Panel shares one GamePlay; it is set in PanelStart and used for sounds,
	 * vibration, level loading and leaving the game.
	 */
	static GamePlay _gameplay;
	/**
	 * Pixels a block moves per onDraw call while it snaps or slides out.
	 */
	static int speed = 3;
	/**
	 * Difficulty from 1 to 10 that sets how much of the difficulty bar is filled; it is static, so
	 * it carries over between levels when init meets a Moves value it does not list.
	 */
	static int theDifficulty = 5;
	bitmapThread _thread;
	/**
	 * theDiffs indexes GamePlay.lastLevelIds and myLevel is the current level id; both are handed
	 * back to GamePlay when a level ends.
	 */
	int appWidth, appHeight, theDiffs, myLevel;
	/**
	 * Blocks in load order; a block's 1-based place in this list is the id that getMap writes into
	 * mapArray and that onTouchEvent matches against selectedItem.
	 */
	ArrayList<GameObject> _graphics = new ArrayList<GameObject>();
	/**
	 * Working copy of levelArray that init consumes four entries at a time.
	 */
	ArrayList<String> tempLevel = new ArrayList<String>();
	ArrayList<String> levelArray;
	/**
	 * Occupancy grid indexed [row][column], holding 0 for empty or a block id; row 2 has a seventh
	 * cell, so a three-long horizontal block in that row can reach column 4 and hold columns 4 to
	 * 6.
	 */
	int[][] mapArray = { new int[6], new int[6], new int[7], new int[6], new int[6], new int[6] };
	Rect backgroundRect;
	/**
	 * difficultyBack is the black track and difficultyFill is the yellow fill whose right edge
	 * grows with theDifficulty.
	 */
	RectF difficultyBack, difficultyFill;
	/**
	 * Screen positions for the three buttons, their icons and the difficulty bar, set per layout
	 * in PanelStart.
	 */
	private float buttonOneX, buttonTwoX, buttonThreeX, homeIndicatorX, restartIndicatorX, backIndicatorX, difficultyX, buttonRowY, indicatorRowY, difficultyBarY, difficultyTextY;
	GraphicObject background, buttonIdle, buttonHover, buttonClosed, homeIndicator, restartIndicator, backIndicator, dBar, dText, diffMark, extraBackground, topskin, winScreen;
	/**
	 * blockSize is one grid cell in pixels, and holderWidth and holderHeight are the board's left
	 * and top offsets; PanelStart replaces all three in each of its three layouts.
	 */
	float blockSize = 41;
	/**
	 * holderSize pads the x that getMap uses for horizontal blocks; furthestX/Y and lowestX/Y hold
	 * the first blocking cell ahead of and behind the dragged block, with 8 and -3 meaning none on
	 * the board.
	 */
	int holderSize = 10, dist, selectedItem = 0, stopPoint2 = 1000, furthestX = 0, lowestX = 0, furthestY = 0, lowestY = 0, Moves;
	float holderHeight = 92, holderWidth = 37;
	/**
	 * youhavewon shows the win screen and waits for a release; locked stops dragging and routes
	 * taps to the buttons; wonGame keeps locked set through the exit slide; Pause stops block
	 * animation and drawing.
	 */
	Boolean youhavewon = false, locked = false, wonGame = false, appBig = false, Pause = false;
	/**
	 * Button states drawn by onDraw: 0 idle, 1 pressed (hover bitmap), 2 closed.
	 */
	int buttonOneState = 0, buttonTwoState = 0, buttonThreeState = 0, appThirdW = 0;
	/**
	 * For each option, 0 turns the feature on: sounds, vibration, and the top skin bitmap.
	 */
	public int soundOption, vibrateOption, focusOption;
	Object tempOb;
	Paint paint = new Paint(), paint2 = new Paint();
	private AdView mAd;
	public boolean pendingInit = false;
	
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// A Thread can be started only once, so a surface made again gets a fresh one.
		if (_thread.getState() != Thread.State.NEW) {
			_thread = new bitmapThread(getHolder(), this);
		}
		_thread.setRunning(true);
		_thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		boolean retry = true;
		_thread.setRunning(false);
		// Loops until join succeeds, so an interrupt cannot make this method return while the
		// thread is still alive.
		while (retry) {
			try {
				_thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}
	}

	/**
	 * Decodes only the bitmaps that do not depend on layout; the background, the blocks and the
	 * top skin are loaded later by PanelStart and init.
	 */
	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		buttonIdle = new GraphicObject(BitmapFactory.decodeResource(getResources(), R.drawable.button_state1));
		buttonHover = new GraphicObject(BitmapFactory.decodeResource(getResources(), R.drawable.hover_button));
		buttonClosed = new GraphicObject(BitmapFactory.decodeResource(getResources(), R.drawable.closed_button));
		homeIndicator = new GraphicObject(BitmapFactory.decodeResource(getResources(), R.drawable.home_indicator));
		restartIndicator = new GraphicObject(BitmapFactory.decodeResource(getResources(), R.drawable.restart_indicator));
		backIndicator = new GraphicObject(BitmapFactory.decodeResource(getResources(), R.drawable.back_indicator));
		dBar = new GraphicObject(BitmapFactory.decodeResource(getResources(), R.drawable.difficulty_bar));
		dText = new GraphicObject(BitmapFactory.decodeResource(getResources(), R.drawable.difficulty));
		winScreen = new GraphicObject(BitmapFactory.decodeResource(getResources(), R.drawable.level_cleared));
		diffMark = new GraphicObject(BitmapFactory.decodeResource(getResources(), R.drawable.difficulty_marker));
	}
	
	/**
	 * Rebuilds mapArray from block pixel positions, with cell = floor((pixel - offset) /
	 * blockSize). Types 0 and 1 are vertical and fill 2 and 3 rows down from their top cell; types
	 * 2 and 3 are horizontal and fill 2 and 3 columns. For example, with blockSize 41 and
	 * holderWidth 37, a block at x 119 gives floor((119 - 37 + 10) / 41) = 2.
	 */
	void getMap() {
		// Both bounds come from the row count, 6, so clearing covers columns 0 to 5 of each row.
		for (int y = 0; y < mapArray.length; y++) {
			for (int x = 0; x < mapArray.length; x++) {
				mapArray[y][x] = 0;
			}
		}
		// Ids start at 1 so that 0 can mean an empty cell.
		int i = 1;
		for (final GameObject graphic : _graphics) {
			switch (graphic.Type) {
			case(0):
				// The +10 in x keeps a block drawn a few pixels left of its column edge counted in
				// that column.
				mapArray[(int) (Math.floor((graphic.y - holderHeight) / blockSize))][(int) (Math.floor((graphic.x - holderWidth + 10) / blockSize))] = i;
				mapArray[((int) (Math.floor((graphic.y - holderHeight) / blockSize))) + 1][(int) (Math.floor((graphic.x - holderWidth + 10) / blockSize))] = i;
				break;
			case(1):
				mapArray[(int) (Math.floor((graphic.y - holderHeight) / blockSize))][(int) (Math.floor((graphic.x - holderWidth + 10) / blockSize))] = i;
				mapArray[((int) (Math.floor((graphic.y - holderHeight) / blockSize))) + 1][(int) (Math.floor((graphic.x - holderWidth + 10) / blockSize))] = i;
				mapArray[((int) (Math.floor((graphic.y - holderHeight) / blockSize))) + 2][(int) (Math.floor((graphic.x - holderWidth + 10) / blockSize))] = i;
				break;
			case(2):
				// Horizontal blocks pad x by holderSize, 10, in the same way before the cell index
				// is taken.
				mapArray[(int) (Math.floor((graphic.y - holderHeight) / blockSize))][(int) (Math.floor((graphic.x - holderWidth + (holderSize)) / blockSize))] = i;
				mapArray[(int) (Math.floor((graphic.y - holderHeight) / blockSize))][((int) (Math.floor((graphic.x - holderWidth + (holderSize) + 1) / blockSize))) + 1] = i;
				break;
			case(3):
				mapArray[(int) (Math.floor((graphic.y - holderHeight) / blockSize))][(int) (Math.floor((graphic.x - holderWidth + (holderSize)) / blockSize))] = i;
				mapArray[(int) (Math.floor((graphic.y - holderHeight) / blockSize))][((int) (Math.floor((graphic.x - holderWidth + (holderSize)) / blockSize))) + 1] = i;
				mapArray[(int) (Math.floor((graphic.y - holderHeight) / blockSize))][((int) (Math.floor((graphic.x - holderWidth + (holderSize)) / blockSize))) + 2] = i;
				break;
			}
			i++;
		}
	}

	/**
	 * Handles press, drag and release in one pass. On ACTION_DOWN, a touch off the board locks
	 * dragging and may press a button, while a touch on the board picks the block under it from
	 * mapArray and shows its highlighted bitmap. Every event then moves that block to follow the
	 * finger, clamped by the board edge and by the obstacles found on the press. On ACTION_UP the
	 * block gets a snap direction for onDraw and its normal bitmap back, and button releases are
	 * acted on. It always returns true so the view keeps receiving the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int i = 1, n = 1;
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// After a win, the board ignores every press; the release then starts the next level.
			if(youhavewon) {
				locked = true;
			}
			// Tests for a touch outside the six-by-six board; with holderWidth 37 and blockSize
			// 41, for example, the board spans x 37 to 283.
			if(event.getX() < holderWidth || event.getX() > holderWidth + blockSize * 6 || event.getY() < holderHeight || event.getY() > holderHeight + blockSize * 6) {
				locked = true;
				if(!youhavewon) {
					// A press only marks a button as hovered; its action runs on release, further
					// down.
					if(event.getY() < buttonRowY + buttonIdle.getGraphic().getHeight() && event.getY() > buttonRowY) {
						if(event.getX() > buttonOneX && event.getX() < buttonOneX + buttonIdle.getGraphic().getWidth()) {
							playButtonSound();
							buttonOneState = 1;
						}
						if(event.getX() > buttonTwoX && event.getX() < buttonTwoX + buttonIdle.getGraphic().getWidth()) {
							playButtonSound();
							buttonTwoState = 1;
						}
						if(event.getX() > buttonThreeX && event.getX() < buttonThreeX + buttonIdle.getGraphic().getWidth()) {
							playButtonSound();
							buttonThreeState = 1;
						}
					}
				}
			}
			if(!locked) {
				// An empty cell gives 0, which matches no block because ids start at 1, so nothing
				// is dragged. selectedItem persists, so later move and up events keep acting on
				// this block.
				selectedItem = mapArray[(int) (Math.floor((event.getY() - holderHeight) / blockSize))][(int) (Math.floor((event.getX() - holderWidth) / blockSize))];
				for (final GameObject graphic : _graphics) {
					if(n == selectedItem) {
						if(graphic.winningBlock == 1) {
							// The winning block has its own highlighted bitmap; the other blocks
							// use the one for their type.
							graphic.setGraphic(BitmapFactory.decodeResource(getResources(), R.drawable.b5h));
						} else {
							switch (graphic.Type) {
							case(0):
								graphic.setGraphic(BitmapFactory.decodeResource(getResources(), R.drawable.b1h));
								break;
							case(1):
								graphic.setGraphic(BitmapFactory.decodeResource(getResources(), R.drawable.b2h));
								break;
							case(2):
								graphic.setGraphic(BitmapFactory.decodeResource(getResources(), R.drawable.b3h));
								break;
							case(3):
								graphic.setGraphic(BitmapFactory.decodeResource(getResources(), R.drawable.b4h));
								break;
							}
						}
					}
					n++;
				}
			}
		}
		// Finds the selected block by counting ids the same way getMap numbers them.
		for (final GameObject graphic : _graphics) {
			if(locked) {
				break;
			}
			if(i == selectedItem) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					// Refreshes mapArray so the obstacle scan below sees current positions.
					getMap();
					graphic.needMove = 0;
					graphic.blockNext = 0;
					if (graphic.Type < 2) {
						// dist is where the finger sits inside the block, so dragging keeps that
						// offset instead of jumping the block's top edge to the finger.
						dist = (int) (event.getY() - graphic.y);
						// Scans down the touched column for the first cell held by another block
						// and stores it in furthestY (8 if none); from the same touched cell it
						// also scans up for the nearest such cell and stores it in lowestY (-3 if
						// none).
						for(int x1 = (int) (Math.floor((event.getY() - holderHeight) / blockSize)); x1 < 6; x1++) {
							if(mapArray[x1][(int) (Math.floor((event.getX() - holderWidth) / blockSize))] == 0 || mapArray[x1][(int) (Math.floor((event.getX() - holderWidth) / blockSize))] == selectedItem) {
								furthestY = 8;
								for(int x12 = (int) (Math.floor((event.getY() - holderHeight) / blockSize)); x12 >= 0; x12--) {
									if(mapArray[x12][(int) (Math.floor((event.getX() - holderWidth) / blockSize))] == 0 || mapArray[x12][(int) (Math.floor((event.getX() - holderWidth) / blockSize))] == selectedItem) {
										lowestY = -3;
									} else {
										lowestY = x12;
										break;
									}
								}
							} else {
								furthestY = x1;
								break;
							}
						}
					} else {
						dist = (int) (event.getX() - graphic.x);
						// Runs the same scan along the touched row: furthestX is the first
						// blocking column to the right (8 if none), and lowestX is the first to
						// the left (-3 if none).
						for(int x12 = (int) (Math.floor((event.getX() - holderWidth) / blockSize)); x12 < 6; x12++) {
							if(mapArray[(int) (Math.floor((event.getY() - holderHeight) / blockSize))][x12] == 0 || mapArray[(int) (Math.floor((event.getY() - holderHeight) / blockSize))][x12] == selectedItem) {
								furthestX = 8;
							} else {
								furthestX = x12;
								break;
							}
						}
						for(int x12 = (int) (Math.floor((event.getX() - holderWidth) / blockSize)); x12 >= 0; x12--) {
							if(mapArray[(int) (Math.floor((event.getY() - holderHeight) / blockSize))][x12] == 0 || mapArray[(int) (Math.floor((event.getY() - holderHeight) / blockSize))][x12] == selectedItem) {
								lowestX = -3;
							} else {
								lowestX = x12;
								break;
							}
						}
					}
				}
				// needSound is reset on each event and set when that event clamps the block, so it
				// records only the latest contact.
				graphic.needSound = 0;
				if (graphic.Type < 2) {
					// Clamps in this order: board top, board bottom for the block's length, then
					// the obstacle ahead and the obstacle behind.
					graphic.y = event.getY() - dist;
					if(graphic.y <= holderHeight) {
						graphic.y = holderHeight;
						graphic.needSound = 1;
					}
					if(graphic.blockLength == 2) {
						// A length-2 block can start no lower than row 4, so it ends on row 5.
						if(graphic.y >= holderHeight + blockSize * 4) {
							graphic.y = holderHeight + blockSize * 4;
							graphic.needSound = 1;
						}
					}
					if(graphic.blockLength == 3) {
						if(graphic.y >= holderHeight + blockSize * 3) {
							graphic.y = holderHeight + blockSize * 3;
							graphic.needSound = 1;
						}
					}
					// If the bottom edge reaches furthestY, the block is set to end just above it;
					// with furthestY 5 and length 3, it starts on row 2.
					if(Math.floor(((graphic.y + graphic.getGraphic().getHeight()) - holderHeight) / blockSize) >= furthestY) {
						graphic.y = holderHeight + (blockSize * (furthestY - graphic.blockLength));
						graphic.needSound = 1;
					}
					// If the top edge reaches lowestY, the block starts one row below it; with
					// lowestY -3 this test cannot pass once the top clamp has run.
					if(Math.floor(((graphic.y) - holderHeight) / blockSize) <= lowestY) {
						graphic.y = holderHeight + (blockSize * (lowestY + 1));
						graphic.needSound = 1;
					}
				} else {
					graphic.x = event.getX() - dist;
					if(graphic.x <= holderWidth) {
						graphic.x = holderWidth;
						graphic.needSound = 1;
					}
					if(graphic.blockLength == 2) {
						if(graphic.x >= holderWidth + blockSize * 4) {
							graphic.x = holderWidth + blockSize * 4;
							graphic.needSound = 1;
						}
					}
					if(graphic.blockLength == 3) {
						// In row 2, a three-long block may reach column 4, using the extra seventh
						// cell of that row.
						if(Math.floor((graphic.y - holderHeight) / blockSize) == 2) {
							if(graphic.x >= holderWidth + blockSize * 4) {
								graphic.x = holderWidth + blockSize * 4;
								graphic.needSound = 1;
							}
						} else {
							if(graphic.x >= holderWidth + blockSize * 3) {
								graphic.x = holderWidth + blockSize * 3;
								graphic.needSound = 1;
							}
						}
					}
					if(Math.floor(((graphic.x + graphic.getGraphic().getWidth()) - holderWidth) / blockSize) >= furthestX) {
						graphic.x = holderWidth + (blockSize * (furthestX - graphic.blockLength));
						graphic.needSound = 1;
					}
					if(Math.floor(((graphic.x) - holderWidth) / blockSize) <= lowestX) {
						graphic.x = holderWidth + (blockSize * (lowestX + 1));
						graphic.needSound = 1;
					}
					// A horizontal block with blockLength 2 in row 2 whose right edge, less 2
					// pixels, lies in column 5 starts the exit slide (needMove 4) and locks the
					// board.
					if(graphic.blockLength == 2) {
						if(Math.floor((graphic.y - holderHeight) / blockSize) == 2) {
							if(Math.floor(((graphic.x + graphic.getGraphic().getWidth()) - holderWidth - 2) / blockSize) == 5) {
								graphic.needMove = 4;
								locked = true;
								wonGame = true;
							}
						}
					}
				}
				// Chooses needMove 2 (back to the start of the current cell) or 3 (on to the next
				// cell) from which half of the cell the block's position is in, and onDraw then
				// animates the snap. For example, with blockSize 41 and holderHeight 92, y 142 is
				// in row 1 but below 153.5, so needMove 2 slides the block back to 133.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					if (graphic.Type > 1) {
						// The three ranges cover two cells each; a block at an x of six cells or
						// more keeps its current needMove.
						if(graphic.x < blockSize * 2 + holderWidth) {
							if(graphic.x <= blockSize + holderWidth) {
								if(graphic.x < blockSize / 2 + holderWidth) {
									graphic.needMove = 2;
								} else {
									graphic.needMove = 3;
								}
							} else {
								if(graphic.x < blockSize + (blockSize / 2) + holderWidth) {
									graphic.needMove = 2;
								} else {
									graphic.needMove = 3;
								}
							}
						}
						if(graphic.x < blockSize * 4 + holderWidth && graphic.x >= blockSize * 2 + holderWidth) {
							if(graphic.x <= blockSize * 3 + holderWidth) {
								if(graphic.x < blockSize * 2 + (blockSize / 2) + holderWidth) {
									graphic.needMove = 2;
								} else {
									graphic.needMove = 3;
								}
							} else {
								if(graphic.x < blockSize * 3 + (blockSize / 2) + holderWidth) {
									graphic.needMove = 2;
								} else {
									graphic.needMove = 3;
								}
							}
						}
						if(graphic.x < blockSize * 6 + holderWidth && graphic.x >= blockSize * 4 + holderWidth) {
							if(graphic.x <= blockSize * 5 + holderWidth) {
								if(graphic.x < blockSize * 4 + (blockSize / 2) + holderWidth) {
									graphic.needMove = 2;
								} else {
									graphic.needMove = 3;
								}
							} else {
								if(graphic.x < blockSize * 5 + (blockSize / 2) + holderWidth) {
									graphic.needMove = 2;
								} else {
									graphic.needMove = 3;
								}
							}
						}
						// blockNext marks that the cell next to the snapped position, in the snap
						// direction, holds another block or lies off the board, so onDraw plays
						// the hit when the snap ends.
						if(graphic.needMove == 2) {
							int predictedNextBlock;
							// A value of -1 means the block snaps to column 0, so the board edge
							// counts as the neighbour.
							if(Math.floor((graphic.x - blockSize - holderWidth) / blockSize) != -1) {
								predictedNextBlock = mapArray[(int) (Math.floor((graphic.y - holderHeight + 1) / blockSize))][(int) (Math.floor((graphic.x - blockSize - holderWidth) / blockSize))];
								if(predictedNextBlock != 0 && predictedNextBlock != selectedItem) {
									graphic.blockNext = 1;
								}
							} else {
								graphic.blockNext = 1;
							}	
						} else {
							// Column 6 means the far edge of the board is the neighbour.
							if(Math.floor((graphic.x + graphic.getGraphic().getWidth() + blockSize - holderWidth - 10) / blockSize) != 6) {
								int predictedNextBlock = mapArray[(int) (Math.floor((graphic.y - holderHeight + 1) / blockSize))][(int) (Math.floor((graphic.x + graphic.getGraphic().getWidth() + blockSize - holderWidth - 10) / blockSize))];
								if(predictedNextBlock != 0 && predictedNextBlock != selectedItem) {
									graphic.blockNext = 1;
								}
							} else {
								graphic.blockNext = 1;
							}
						}
					}
					// Makes the same snap choice for vertical blocks, along y.
					if(graphic.Type < 2) {
						if(graphic.y < blockSize * 2 + holderHeight) {
							if(graphic.y <= blockSize + holderHeight) {
								if(graphic.y < blockSize / 2 + holderHeight) {
									graphic.needMove = 2;
								} else {
									graphic.needMove = 3;
								}
							} else {
								if(graphic.y < blockSize + (blockSize / 2) + holderHeight) {
									graphic.needMove = 2;
								} else {
									graphic.needMove = 3;
								}
							}
						}
						if(graphic.y < blockSize * 4 + holderHeight && graphic.y >= blockSize * 2 + holderHeight) {
							if(graphic.y <= blockSize * 3 + holderHeight) {
								if(graphic.y < blockSize * 2 + (blockSize / 2) + holderHeight) {
									graphic.needMove = 2;
								} else {
									graphic.needMove = 3;
								}
							} else {
								if(graphic.y < blockSize * 3 + (blockSize / 2) + holderHeight) {
									graphic.needMove = 2;
								} else {
									graphic.needMove = 3;
								}
							}
						}
						if(graphic.y < blockSize * 6 + holderHeight && graphic.y >= blockSize * 4 + holderHeight) {
							if(graphic.y <= blockSize * 5 + holderHeight) {
								if(graphic.y < blockSize * 4 + (blockSize / 2) + holderHeight) {
									graphic.needMove = 2;
								} else {
									graphic.needMove = 3;
								}
							} else {
								if(graphic.y < blockSize * 5 + (blockSize / 2) + holderHeight) {
									graphic.needMove = 2;
								} else {
									graphic.needMove = 3;
								}
							}
						}
						if(graphic.needMove == 2) {
							int predictedNextBlock;
							if(Math.floor((graphic.y - blockSize - holderHeight) / blockSize) != -1) {
								predictedNextBlock = mapArray[(int) (Math.floor((graphic.y - blockSize - holderHeight + 10) / blockSize))][(int) (Math.floor((graphic.x - holderWidth + 1) / blockSize))];
								if(predictedNextBlock != 0 && predictedNextBlock != selectedItem) {
									graphic.blockNext = 1;
								}
							} else {
								graphic.blockNext = 1;
							}	
						} else {
							if(Math.floor((graphic.y + graphic.getGraphic().getHeight() + blockSize - holderHeight - 10) / blockSize) != 6) {
								int predictedNextBlock = mapArray[(int) (Math.floor((graphic.y + graphic.getGraphic().getHeight() + blockSize - holderHeight - 10) / blockSize))][(int) (Math.floor((graphic.x - holderWidth + 1) / blockSize))];
								if(predictedNextBlock != 0 && predictedNextBlock != selectedItem) {
									graphic.blockNext = 1;
								}
							} else {
								graphic.blockNext = 1;
							}
						}
					}
					// Restores the normal bitmap, chosen the same way as the highlighted one was
					// on the press.
					if(graphic.winningBlock == 1) {
						graphic.setGraphic(BitmapFactory.decodeResource(getResources(), R.drawable.b5));
					} else {
						switch (graphic.Type) {
						case(0):
							graphic.setGraphic(BitmapFactory.decodeResource(getResources(), R.drawable.b1));
							break;
						case(1):
							graphic.setGraphic(BitmapFactory.decodeResource(getResources(), R.drawable.b2));
							break;
						case(2):
							graphic.setGraphic(BitmapFactory.decodeResource(getResources(), R.drawable.b3));
							break;
						case(3):
							graphic.setGraphic(BitmapFactory.decodeResource(getResources(), R.drawable.b4));
							break;
						}
					}
					// Remaps so mapArray matches where the block was released; the snap in onDraw
					// remaps again when the block settles.
					getMap();
					// If this final event clamped the block, the hit plays now, and onDraw skips
					// its own hit in that case.
					if(graphic.needSound == 1) {
						startVibrate();
						playHitSound();
					}
				}
				// Only one block is moved per event.
				break;
			} else {
				i++;
			}
		}
		// Release handling for the win screen and the buttons runs whether or not a block was
		// dragged.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			if(youhavewon) {
				youhavewon = false;
				newGame();
			} else {
				if(locked && (event.getY() < buttonRowY + buttonIdle.getGraphic().getHeight() && event.getY() > buttonRowY)) {
					// A button acts only if the release is inside it and neither of the other
					// buttons was pressed during this press.
					if(event.getX() > buttonOneX && event.getX() < buttonOneX + buttonIdle.getGraphic().getWidth() && buttonTwoState == 0 && buttonThreeState == 0) {
						_gameplay.menuPlease();
					}
					if(event.getX() > buttonTwoX && event.getX() < buttonTwoX + buttonIdle.getGraphic().getWidth() && buttonOneState == 0 && buttonThreeState == 0) {
						restartGame();
					}
					if(event.getX() > buttonThreeX && event.getX() < buttonThreeX + buttonIdle.getGraphic().getWidth() && buttonOneState == 0 && buttonTwoState == 0) {
						_gameplay.removeGame(false);
					}
				}
				buttonOneState = 0;
				buttonTwoState = 0;
				buttonThreeState = 0;
				// During the exit slide, wonGame keeps the board locked after the finger lifts.
				if(!wonGame) {
					locked = false;
				}
			}	
		}
		return true;
	}
	
	/**
	 * Paints one frame in order: background, the three buttons by state with their icons, the
	 * difficulty bar, the blocks, the right-hand extra background, the top skin and the win
	 * screen. When the board is not paused, it also advances each block's snap (needMove 2 or 3)
	 * or exit slide (4) by speed pixels, so animation speed is counted per call.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(background.getGraphic(), null, backgroundRect, null);
		switch(buttonOneState) {
		case(0):
			canvas.drawBitmap(buttonIdle.getGraphic(), buttonOneX, buttonRowY, null);
		break;
		case(1):
			canvas.drawBitmap(buttonHover.getGraphic(), buttonOneX, buttonRowY, null);
		break;
		case(2):
			canvas.drawBitmap(buttonClosed.getGraphic(), buttonOneX, buttonRowY, null);
		break;
		}
		canvas.drawBitmap(homeIndicator.getGraphic(), homeIndicatorX, indicatorRowY, null);
		switch(buttonTwoState) {
		case(0):
			canvas.drawBitmap(buttonIdle.getGraphic(), buttonTwoX, buttonRowY, null);
		break;
		case(1):
			canvas.drawBitmap(buttonHover.getGraphic(), buttonTwoX, buttonRowY, null);
		break;
		case(2):
			canvas.drawBitmap(buttonClosed.getGraphic(), buttonTwoX, buttonRowY, null);
		break;
		}
		canvas.drawBitmap(restartIndicator.getGraphic(), restartIndicatorX, indicatorRowY, null);
		canvas.drawBitmap(dText.getGraphic(), difficultyX, difficultyTextY, null);
		canvas.drawRect(difficultyBack, paint);
		canvas.drawRect(difficultyFill, paint2);
		canvas.drawBitmap(dBar.getGraphic(), difficultyX, difficultyBarY, null);
		// The marker is centred on the fill's right edge, so it moves with the difficulty.
		canvas.drawBitmap(diffMark.getGraphic(), difficultyFill.right - diffMark.getGraphic().getWidth() / 2, difficultyBarY + diffMark.getGraphic().getHeight() / 10, null);
		switch(buttonThreeState) {
		case(0):
			canvas.drawBitmap(buttonIdle.getGraphic(), buttonThreeX, buttonRowY, null);
		break;
		case(1):
			canvas.drawBitmap(buttonHover.getGraphic(), buttonThreeX, buttonRowY, null);
		break;
		case(2):
			canvas.drawBitmap(buttonClosed.getGraphic(), buttonThreeX, buttonRowY, null);
		break;
		}
		canvas.drawBitmap(backIndicator.getGraphic(), backIndicatorX, indicatorRowY, null);
		if(!Pause) {
			for (final GameObject graphic : _graphics) {
				Bitmap bitmap = graphic.getGraphic();
				if (graphic.Type < 2) {
					if(graphic.needMove == 2) {
						// Snaps once the cell start is within speed of y. For needMove 2 that is
						// the current cell's start; for 3 the block moves on until it enters the
						// next cell and then snaps to that cell's start. For example, y 142 with
						// cell start 133 and speed 3 steps to 139, 136 and 133, then snaps.
						if(blockSize * Math.floor((graphic.y - holderHeight) / blockSize) + holderHeight > graphic.y - speed) {
							graphic.y = (float) ((blockSize * Math.floor((graphic.y - holderHeight) / blockSize)) + holderHeight);
							getMap();
							graphic.needMove = 0;
							// Plays hit feedback on settling only if no clamp during the release
							// already played it.
							if(graphic.blockNext == 1) {
								if(graphic.needSound == 0) {
									startVibrate();
									playHitSound();
								}
							}
						} else {
							graphic.y -= speed;
						}
					}
					if(graphic.needMove == 3) {
						if(blockSize * Math.floor((graphic.y - holderHeight) / blockSize) + holderHeight > graphic.y - speed) {
							graphic.y = (float) ((blockSize * Math.floor((graphic.y - holderHeight) / blockSize)) + holderHeight);
							getMap();
							graphic.needMove = 0;
							if(graphic.blockNext == 1) {
								if(graphic.needSound == 0) {
									startVibrate();
									playHitSound();
								}
							}
						} else {
							graphic.y += speed;
						}
					}
				} else {
					if(graphic.needMove == 2) {
						if(blockSize * Math.floor((graphic.x - holderWidth) / blockSize) + holderWidth > graphic.x - speed) {
							graphic.x = (float) ((blockSize * Math.floor((graphic.x - holderWidth) / blockSize)) + holderWidth);
							getMap();
							graphic.needMove = 0;
							if(graphic.blockNext == 1) {
								if(graphic.needSound == 0) {
									startVibrate();
									playHitSound();
								}
							}
						} else {
							graphic.x -= speed;
						}
					}
					if(graphic.needMove == 3) {
						if(blockSize * Math.floor((graphic.x - holderWidth) / blockSize) + holderWidth > graphic.x - speed) {
							graphic.x = (float) ((blockSize * Math.floor((graphic.x - holderWidth) / blockSize)) + holderWidth);
							getMap();
							graphic.needMove = 0;
							if(graphic.blockNext == 1) {
								if(graphic.needSound == 0) {
									startVibrate();
									playHitSound();
								}
							}
						} else {
							graphic.x += speed;
						}
					}
					if(graphic.needMove == 4) {
						// The exit slide ends once the block's x is past six cells plus speed from
						// the board's left edge, and winGame then pauses the board.
						if(blockSize * 6 < graphic.x - speed - holderWidth) {
							graphic.needMove = 0;
							winGame();
							// Stops the loop, so blocks later in the list are not drawn in this
							// frame.
							break;
						} else {
							graphic.x += speed;
						}
					}
				}
				canvas.drawBitmap(bitmap, graphic.x, graphic.y, null);
			}
		}
		// Drawn over the blocks and aligned to the right edge of the view width.
		canvas.drawBitmap(extraBackground.getGraphic(), appWidth - extraBackground.getGraphic().getWidth(), 0, null);
		if(focusOption == 0) {
			canvas.drawBitmap(topskin.getGraphic(), 0, 0, null);
		}
		if(youhavewon) {
			// Centred across the width and on the upper third of the height.
			canvas.drawBitmap(winScreen.getGraphic(), (appWidth / 2) - winScreen.getGraphic().getWidth() / 2, (appHeight / 3) - winScreen.getGraphic().getHeight() / 2, null);
		}
	}
	
	/**
	 * Returns each block to the position init recorded for it, then remaps.
	 */
	public void restartGame() {
		for (final GameObject graphic : _graphics) {
			graphic.x = graphic.startX;
			graphic.y = graphic.startY;
		}
		getMap();
	}
	
	/**
	 * Vibration and each of the sounds below run only when their option is 0.
	 */
	private void startVibrate() {
		if(vibrateOption == 0) {
			_gameplay.vibratePhone(40);
		}
	}
	
	private void playHitSound() {
		if(soundOption == 0) {
			_gameplay.soundClass.playSound(SoundPoolSoundManager.wood);
		}
	}
	
	private void playButtonSound() {
		if(soundOption == 0) {
			_gameplay.soundClass.playSound(SoundPoolSoundManager.bbuttons);
		}
	}
	
	private void playWinSound() {
		if(soundOption == 0) {
			_gameplay.soundClass.playSound(SoundPoolSoundManager.winbeeps);
		}
	}
	
	/**
	 * Runs on the release after a win. It loads the next level id if that does not pass
	 * GamePlay.lastLevelIds[theDiffs], and otherwise leaves the game. _graphics is cleared first
	 * because init only appends to it.
	 */
	private void newGame() {
		_graphics.clear();
		if((myLevel + 1) <= GamePlay.lastLevelIds[theDiffs]) {	
			myLevel++;
			_gameplay.getLevelById(myLevel, theDiffs);
			init();
			wonGame = false;
			locked = false;
			buttonOneState = 0;
			buttonTwoState = 0;
			buttonThreeState = 0;
			// Pause is lifted last so the new blocks get drawn.
			Pause = false;
		} else {
			_gameplay.removeGame(false);
		}
	}
	
	/**
	 * Called from onDraw when the exit slide ends: it pauses the blocks, closes the buttons, and
	 * sets youhavewon so the next release in onTouchEvent moves on.
	 */
	private void winGame() {
		Pause = true;
		playWinSound();
		buttonOneState = 2;
		buttonTwoState = 2;
		buttonThreeState = 2;
		youhavewon = true;
		_gameplay.wonLevel(myLevel);
	}

	/**
	 * Picks one of three layouts from appHeight, then sets GamePlay, the surface callback, the
	 * paints, the difficulty rects, the background rect and the drawing thread, and builds the
	 * level through init.
	 */
	public void PanelStart(GamePlay tempGame) {
		if(focusOption == 0) {
			topskin = new GraphicObject(BitmapFactory.decodeResource(getResources(), R.drawable.top_skin));
		}
		// Heights 800, 854 and 533 get the large layout, heights 400, 432 and 320 the small one,
		// and any other height the medium one set here.
		if(appHeight == 800 || appHeight == 854 || appHeight == 533) {
		} else {	
			if(appHeight != 400 && appHeight != 432 && appHeight != 320) {
				holderHeight = 65.5f;
				holderWidth = 43.2f;
				blockSize = 39;
				background = new GraphicObject(BitmapFactory.decodeResource(getResources(), R.drawable.bg));
				extraBackground = new GraphicObject(BitmapFactory.decodeResource(getResources(), R.drawable.extrabg));
				
				buttonOneX = 60;
				buttonTwoX = 131;
				buttonThreeX = 201;
				homeIndicatorX = 75;
				restartIndicatorX = 146;
				backIndicatorX = 216;
				difficultyX = 145;
				buttonRowY = 397;
				indicatorRowY = 386;
				difficultyBarY = 365;
				difficultyTextY = 357;
			}
		}
		
		if(appHeight == 400 || appHeight == 432 || appHeight == 320) {
			holderHeight = 44;
			holderWidth = 41;
			blockSize = 26;
			background = new GraphicObject(BitmapFactory.decodeResource(getResources(), R.drawable.bg));
			extraBackground = new GraphicObject(BitmapFactory.decodeResource(getResources(), R.drawable.extrabg));
			
			buttonOneX = 45;
			buttonTwoX = 98;
			buttonThreeX = 151;
			homeIndicatorX = 56;
			restartIndicatorX = 109;
			backIndicatorX = 162;
			difficultyX = 108;
			buttonRowY = 267;
			indicatorRowY = 259;
			difficultyBarY = 243;
			difficultyTextY = 237;
		}
		
		if(appHeight == 800 || appHeight == 854 || appHeight == 533) {
			// Forced to 800, so backgroundRect and the difficulty bar are laid out for 800 on 854
			// and 533 screens.
			appHeight = 800;
			background = new GraphicObject(BitmapFactory.decodeResource(getResources(), R.drawable.bg));
			extraBackground = new GraphicObject(BitmapFactory.decodeResource(getResources(), R.drawable.extrabg2));
			holderWidth = 54;
			holderHeight = 138;
			blockSize = 62;
			appBig = true;
			
			buttonOneX = 90;
			buttonTwoX = 196;
			buttonThreeX = 302;
			homeIndicatorX = 112;
			restartIndicatorX = 219;
			backIndicatorX = 324;
			difficultyX = 217;
			buttonRowY = 662.5f;
			indicatorRowY = 644.5f;
			difficultyBarY = 611.5f;
			difficultyTextY = 595.5f;
		}
		
		_gameplay = tempGame;
		getHolder().addCallback(this);
		paint.setStyle(Paint.Style.FILL);
		paint.setARGB(255, 0, 0, 0);
		// The bar track's left edge is set from the view centre, and its top is appHeight less
		// appHeight/4.2 plus a third of the bar height; with appHeight 800 that is 800 - 190.47 =
		// 609.52, truncated to 609.
		difficultyBack = new RectF(
				(appWidth / 2) - restartIndicator.getGraphic().getWidth() / 2 + dBar.getGraphic().getWidth() / 18, 
				(int) (appHeight - (appHeight / 4.2)) + dBar.getGraphic().getHeight() / 3, 
				(appWidth / 2) - restartIndicator.getGraphic().getWidth() / 2 + dBar.getGraphic().getWidth() - (dBar.getGraphic().getWidth() / 15), 
				(int) (appHeight - (appHeight / 4.2)) + dBar.getGraphic().getHeight() - (dBar.getGraphic().getHeight() / 3));
		paint2.setStyle(Paint.Style.FILL);
		paint2.setARGB(255, 255, 255, 0);
		// The fill spans fillFraction of nine tenths of the bar width, in whole pixels.
		float newWidth = dBar.getGraphic().getWidth() - dBar.getGraphic().getWidth() / 10;
		float fillFraction = 1;
		if(theDifficulty != 10) {
			// Builds the fraction from the digit: difficulty 5 gives 0.5, and 1 to 9 give 0.1 to
			// 0.9, while 10 keeps 1.
			fillFraction = Float.valueOf("0." + theDifficulty);
		}
		// For example, a bar width of 200 gives 200 - 20 = 180, so at difficulty 5 the fill ends
		// 90 pixels from the left edge.
		newWidth = (int) (fillFraction * newWidth) + (appWidth / 2) - restartIndicator.getGraphic().getWidth() / 2 + dBar.getGraphic().getWidth() / 18;
		difficultyFill = new RectF(
				(appWidth / 2) - restartIndicator.getGraphic().getWidth() / 2 + dBar.getGraphic().getWidth() / 18, 
				(int) (appHeight - (appHeight / 4.2)) + dBar.getGraphic().getHeight() / 3, 
				newWidth, 
				(int) (appHeight - (appHeight / 4.2)) + dBar.getGraphic().getHeight() - (dBar.getGraphic().getHeight() / 3));
		// Uses appHeight after the large layout has forced it to 800.
		backgroundRect = new Rect(0, 0, appWidth, appHeight);
		// Created here and started in surfaceCreated, so this method must run before the surface
		// exists.
		_thread = new bitmapThread(getHolder(), this);
		setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
		// init needs dBar, the layout values and levelArray, so it runs after all of them are set.
		init();
		setFocusable(true);
		// Throws NullPointerException unless setAdView ran first.
		mAd.setVisibility(VISIBLE);
	}
	
	/**
	 * Stores the ad view that PanelStart makes visible.
	 */
	public void setAdView(AdView ad) {
		mAd = ad;
	}
	
	/**
	 * Sets theDifficulty from Moves, rebuilds the difficulty fill the same way PanelStart does,
	 * then turns levelArray into blocks. Each block takes four entries: type, column, row, and a
	 * flag read only for type 2, where 1 makes it the winning block. A block's pixel position is
	 * blockSize * cell + offset; column 2 with blockSize 41 and holderWidth 37 gives x 119. It
	 * ends with getMap so mapArray matches the new blocks.
	 */
	public void init() {
		// Any Moves value not listed leaves theDifficulty unchanged.
		switch(Moves) {
		case(8):
			theDifficulty = 1;
		break;
		case(10):
			theDifficulty = 2;
		break;
		case(15):
			theDifficulty = 3;
		break;
		case(17):
			theDifficulty = 4;
		break;
		case(20):
			theDifficulty = 5;
		break;
		case(23):
			theDifficulty = 6;
		break;
		case(26):
			theDifficulty = 7;
		break;
		case(27):
			theDifficulty = 8;
		break;
		case(30):
			theDifficulty = 9;
		break;
		case(32):
			theDifficulty = 10;
		break;
		}
		
		float newWidth = dBar.getGraphic().getWidth() - dBar.getGraphic().getWidth() / 10;
		float fillFraction = 1;
		if(theDifficulty != 10) {
			fillFraction = Float.valueOf("0." + theDifficulty);
		}
		newWidth = (int) (fillFraction * newWidth) + (appWidth / 2) - restartIndicator.getGraphic().getWidth() / 2 + dBar.getGraphic().getWidth() / 18;
		difficultyFill = new RectF(
				(appWidth / 2) - restartIndicator.getGraphic().getWidth() / 2 + dBar.getGraphic().getWidth() / 18, 
				(int) (appHeight - (appHeight / 4.2)) + dBar.getGraphic().getHeight() / 3, 
				newWidth, 
				(int) (appHeight - (appHeight / 4.2)) + dBar.getGraphic().getHeight() - (dBar.getGraphic().getHeight() / 3));
		
		// Copied so that levelArray stays intact for later calls.
		tempLevel.clear();
		
		for(String g : levelArray) {
			tempLevel.add(g);
		}
		
		// Entries past the last full group of four are ignored, and Integer.parseInt throws
		// NumberFormatException on a non-numeric entry.
		int tempSize = levelArray.size() / 4;
		
		for(int i = 0; i < tempSize; i++) {
			switch (Integer.parseInt(tempLevel.get(0))) {
			case (0):
				GameObject b1 = new GameObject(BitmapFactory.decodeResource(
						getResources(), R.drawable.b1));
				b1.x = (blockSize * Integer.parseInt(tempLevel.get(1))) + holderWidth;
				b1.y = (blockSize * Integer.parseInt(tempLevel.get(2))) + holderHeight;
				// startX and startY are the position restartGame returns the block to.
				b1.startX = b1.x;
				b1.startY = b1.y;
				b1.Type = 0;
				_graphics.add(b1);
				break;
			case (1):
				GameObject b2 = new GameObject(BitmapFactory.decodeResource(
						getResources(), R.drawable.b2));
				b2.x = (blockSize * Integer.parseInt(tempLevel.get(1))) + holderWidth;
				b2.y = (blockSize * Integer.parseInt(tempLevel.get(2))) + holderHeight;
				b2.startX = b2.x;
				b2.startY = b2.y;
				// init sets blockLength only for types 1 and 3 and the winning block; the other
				// blocks keep GameObject's own value.
				b2.blockLength = 3;
				b2.Type = 1;
				_graphics.add(b2);
				break;
			case (2):
				if(Integer.parseInt(tempLevel.get(3)) == 1) {
					GameObject b5 = new GameObject(BitmapFactory.decodeResource(
							getResources(), R.drawable.b5));
					b5.winningBlock = 1;
					b5.x = (blockSize * Integer.parseInt(tempLevel.get(1))) + holderWidth;
					b5.y = (blockSize * Integer.parseInt(tempLevel.get(2))) + holderHeight;
					b5.startX = b5.x;
					b5.startY = b5.y;
					b5.blockLength = 2;
					b5.Type = 2;
					_graphics.add(b5);
				} else {
					GameObject b3 = new GameObject(BitmapFactory.decodeResource(
							getResources(), R.drawable.b3));
					b3.x = (blockSize * Integer.parseInt(tempLevel.get(1))) + holderWidth;
					b3.y = (blockSize * Integer.parseInt(tempLevel.get(2))) + holderHeight;
					b3.startX = b3.x;
					b3.startY = b3.y;
					b3.Type = 2;
					_graphics.add(b3);
				}
				break;
			case (3):
				GameObject b4 = new GameObject(BitmapFactory.decodeResource(
						getResources(), R.drawable.b4));
				b4.x = (blockSize * Integer.parseInt(tempLevel.get(1))) + holderWidth;
				b4.y = (blockSize * Integer.parseInt(tempLevel.get(2))) + holderHeight;
				b4.startX = b4.x;
				b4.startY = b4.y;
				b4.blockLength = 3;
				b4.Type = 3;
				_graphics.add(b4);
				break;
			}
			// Drops the group just read so the next one starts at index 0; an unknown type still
			// consumes its four entries.
			tempLevel.remove(0);
			tempLevel.remove(0);
			tempLevel.remove(0);
			tempLevel.remove(0);	
		}
		getMap();
	}
}
