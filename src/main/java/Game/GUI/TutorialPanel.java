/*
 * Runs a scripted tutorial overlay over a level scene, split into stages and steps; stage 0 draws
 * and does nothing. update moves steps forward as the scene changes and sets the matching hint
 * text. handleKey blocks or allows keys for the current step and advances on the expected key.
 * render draws a bobbing arrow and the text box. frameIndex, cycled by update from 0 to 6, drives
 * the bob.
 */
package Game.GUI;

import Engine.EWindow.TextLabel;
import Game.GResource.ImageUtil;
import Game.scene.LevelScene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TutorialPanel {
	LevelScene scene;
	int stage;
	int step;

	private TextLabel textBox;

	private Image indicatorImage;
	private int frameIndex;
	/**
	 * The offsets indexed by frameIndex move the arrow up and back down. With a base of 160, frame
	 * 0 draws at 170 and frame 3 at 160.
	 */
	private int[] bobOffsets = { 10, 6, 3, 0, 3, 6, 10 };

	String objectiveText = "你的任务是帮助球球到达出口。按开始键，观看效果\n";

	String startWalkText = "球球开始行走";

	String placeBlockText = "现在需要你放置图块到地图上，选择箭头指示的图块";

	String placedStoneText = "很好，放置石块到箭头指示的位置";

	String pressStartText = "很好，按开始键，慢慢欣赏";

	String springTipText = "提示：弹簧可以让球球跳起来。将它放置在合适的位置";

	String retryText = "重试一次！你可以无限次的重试";

	String bombTipText = "提示：炸弹可以摧毁周围的图块。将它放置在合适的位置";

	String numberTipText = "提示：图块上的小数字标明该图块的数量";

	String finishedText = "已完成教程。提示：球球最多只能跳下3个方块高。按确定键退出";

	public TutorialPanel(final LevelScene scene) {
		this.scene = scene;

		// The 160x70 label sits inside the 170x70 inner box drawn by render and is painted at 8,6.
		this.textBox = new TextLabel(null, " ", 0, 0, 160, 70, 1);
		this.textBox.wrapped = true;
		this.textBox.color = 0xf0f0f0;

		stage = 0;

		indicatorImage = ImageUtil.getCachedImage("/UI/indicator.png");
		frameIndex = 0;
	}

	/**
	 * In stage 1, the arrow is drawn before the text box so the box covers it where they overlap.
	 * The box is drawn only when showBox is set; stage 1 step 6 and stage 2 step 0 show no
	 * box.
	 */
	public final void render(final Graphics g) {
		// local variables
		int boxPosX;
		int boxPosY;
		int boxWidth;
		int boxHeight;
		boolean showBox;
		int indicatorPosX;
		int indicatorPosY;

		if (stage == 0) {
			return;
		}

		showBox = false;

		if (stage == 1) {
			if (step == 1 || step == 5) {
				indicatorPosX = 155;
				indicatorPosY = 160 + this.bobOffsets[this.frameIndex];

				// Frame 0 with a 16x16 clip draws only the top tile of the indicator image.
				ImageUtil.drawImageClippedV(g, indicatorImage, indicatorPosX,
				        indicatorPosY, 16, 16, 0);

				showBox = true;
			} else if (step == 3) {
				indicatorPosX = 32;
				indicatorPosY = 160 + this.bobOffsets[this.frameIndex];

				ImageUtil.drawImageClippedV(g, indicatorImage, indicatorPosX,
				        indicatorPosY, 16, 16, 0);

				showBox = true;
			} else if (step == 4) {
				indicatorPosX = 80;
				indicatorPosY = 128 + this.bobOffsets[this.frameIndex];

				ImageUtil.drawImageClippedV(g, indicatorImage, indicatorPosX,
				        indicatorPosY, 16, 16, 0);

				showBox = true;
			} else if (step == 6) {
				showBox = false;
			} else {
				// Steps 0 and 2 show the box without an arrow.
				showBox = true;
			}
		} else if (stage == 2) {
			if (step == 0) {
				showBox = false;
			} else {
				showBox = true;
			}
		} else if (stage == 3) {
			showBox = true;
		} else if (stage == 4) {
			showBox = true;
		}

		// A light 176x76 rectangle with a darker 170x70 one inset by 3 pixels forms a 3-pixel
		// border.
		if (showBox) {
			boxPosX = 0;
			boxPosY = 0;
			boxWidth = 176;
			boxHeight = 76;

			g.setColor(0xc6, 0xcf, 0xff);
			g.fillRect(boxPosX, boxPosY, boxWidth, boxHeight);

			boxPosX = 3;
			boxPosY = 3;
			boxWidth = 170;
			boxHeight = 70;

			g.setColor(0x10, 0x59, 0xce);
			g.fillRect(boxPosX, boxPosY, boxWidth, boxHeight);

			this.textBox.paintSelf(g, 8, 6);
		}
	}

	/**
	 * Steps that wait on the scene advance only when their condition holds. Stage 1 step 2 waits
	 * for playerReady to become false, and step 3 waits for the cursor to hold item 1.
	 */
	public final void update(final long delta) {
		if (stage == 1) {
			if (step == 0) {
				step = 1;
				this.textBox.setText(objectiveText);
			} else if (step == 2) {
				if (scene.playerReady == false) {
					step = 3;
					this.textBox.setText(placeBlockText);
				}
			} else if (step == 3) {
				if (scene.cursor.holding == 1) {
					step = 4;
					this.textBox.setText(placedStoneText);
				}
			}
		} else if (stage == 2) {
			if (step == 0) {
				step = 1;
				this.textBox.setText(springTipText);
			} else if (step == 1) {
				if (scene.playerReady == false) {
					step = 2;
					this.textBox.setText(retryText);
				}
			}
		} else if (stage == 3) {
			if (step == 0) {
				step = 1;
				this.textBox.setText(bombTipText);
			}
		} else if (stage == 4) {
			if (step == 0) {
				step = 1;
				this.textBox.setText(numberTipText);
			} else if (step == 1) {
				// The static levelCleared flag on GameMenuScreen ends the last stage's hint step.
				if (GameMenuScreen.levelCleared) {
					step = 2;
					this.textBox.setText(finishedText);
				}
			}
		}

		// The arrow frame advances on every update whatever the stage, and wraps after 6 to stay
		// inside bobOffsets.
		this.frameIndex++;

		if (this.frameIndex > 6) {
			this.frameIndex = 0;
		}
	}

	// Returns false when the key is blocked by the current tutorial step
	public final boolean handleKey(final int key) {
		// Key codes are compared raw. Step 1 accepts only -7, which starts the walk, and step 3
		// blocks -6.
		if (stage == 1) {
			if (step == 0) {
				return false;
			}

			if (step == 1) {
				if (key != -7) {
					return false;
				}

				step = 2;
				this.textBox.setText(startWalkText);
			} else if (step == 2) {
				return false;
			} else if (step == 3) {
				if (key == -6) {
					return false;
				}
			} else if (step == 4) {
				if (key == -7) {
					return false;
				}

				if (key == -5 || key == 53) {
					// Placement is accepted only at tile column 5, row 9; anywhere else the key is
					// blocked and the step stays at 4.
					if (scene.cursor.getTileX() != 5
					        || this.scene.cursor.getTileY() != 9) {
						return false;
					}

					step = 5;
					this.textBox.setText(pressStartText);
				}
			} else if (step == 5) {
				if (key != -7) {
					return false;
				}

				step = 6;
			} else if (step == 6) {
				return false;
			}

		} else if (stage == 4) {
			if (step == 2) {
				if (key == -5
				        || key == -7
				        || key == 53) {
					// Stage 5 matches no branch in render, update or handleKey, so the panel stops
					// drawing and lets every key through.
					stage = 5;
				}
			}
		}

		return true;
	}
}
