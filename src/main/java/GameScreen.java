/*
 * Runs a 176x208 canvas shooter one frame at a time: paint picks a routine by the engine state,
 * and most routines both advance their own logic and draw. During play, drawGame reads input and
 * updates bullets, enemies (including wave spawning), the player and pickups, then draws the back
 * layers, bubbles, items, enemies, player, bullets, an optional front layer and the HUD. The
 * entity arrays, their live counts, score, bombs and the wave table are GameEngine statics shared
 * with the actors. A game goes through the loading steps, startGame, then a stage intro whose key
 * press calls loadStage before play begins. phaseTimer, reset to 5, paces the intro, win and
 * game-over screens.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameEngine {
    /**
     * Used while player.blink is zero; while blinking, drawPlayer alternates this sprite with
     * superPlayerSprite on even and odd blink values.
     */
    Painter playerSprite;
    Painter superPlayerSprite;
    /**
     * Indexed by Actor.type. Slots 0-7 are loaded once in loading step 2. Slots 8-10 are cleared
     * and reloaded per stage by loadStageSprites, and drawActor gives those types a longer death
     * pattern.
     */
    Painter[] enemySprites = new Painter[11];
    /**
     * Indexed by the type of both player and enemy bullets. All eleven slots are filled in loading
     * step 4.
     */
    Painter[] bulletSprites = new Painter[11];
    Painter[] itemSprites = new Painter[4];
    Image[] bubbleImages = new Image[3];
    /**
     * Each row is {x, y, size index 0..2}. The size index selects the bubbleImages entry and also
     * sets the rise speed, which is size + 1 pixels per frame.
     */
    int[][] bubbles = new int[10][3];
    Painter burstSprite;
    Painter bombSprite;
    Image hpFrameImage;
    Image bombIcon;
    Image photoImage;
    /**
     * One row per background layer: {current x, y, horizontal scroll speed}. A speed of 0 draws
     * the layer fixed at x.
     */
    int[][] layerOffsets = new int[3][3];
    /**
     * When true, layer 2 is drawn after the entities, over them. When false, drawBackground draws
     * it with the other layers.
     */
    boolean foregroundLayer = false;
    /**
     * Frames left before the current wave starts spawning. It is taken from row 0 of the wave.
     */
    short startDelay = 0;
    /**
     * When this equals waves.length, the last wave is cleared. That state shows the stage-end
     * text, hides bullets and starts the endTimer countdown.
     */
    byte waveIndex = 0;
    /**
     * Stays true until spawnCount reaches spawnTotal. updateEnemies only moves to the next wave
     * once this is false and no enemies are left.
     */
    boolean spawning = true;
    byte[][] spawnTimers = null;
    byte spawnCount = 0;
    byte spawnTotal = 0;
    byte waveLength = 0;
    /**
     * Frames of stage-end text after the final wave. At 0, a controllable player is switched to
     * fly-off state 5.
     */
    byte endTimer = 30;
    Image gameOverImage;
    Image clearImage;

    public GameScreen(GameMIDlet midlet) {
        super(midlet);
    }

    /**
     * The clip is reset every frame because several routines narrow it. Any exception from a
     * routine is swallowed, so that frame just ends early. States with no case (for example 10)
     * draw nothing.
     */
    public final void paint(Graphics g) {
        try {
            g.setClip(0, 0, 176, 208);
            g.setFont(font);
            switch (getState()) {
                case 2:
                    drawLoadingStep(g);
                    break;
                case 3:
                    drawTitle(g);
                    break;
                case 4:
                    drawMenu(g);
                    break;
                case 5:
                    drawGame(g);
                    break;
                case 6:
                    drawScene(g);
                    break;
                case 7:
                    drawStageIntro(g);
                    break;
                case 8:
                    // State 8 runs logic only and draws nothing on g.
                    runTransition();
                    break;
                case 9:
                    drawOptions(g);
                    break;
                case 11:
                    drawRecords(g);
                    break;
                case 12:
                    drawWin(g);
                    break;
                case 13:
                    drawStageClear(g);
                    break;
                case 14:
                    drawHelp(g);
                    break;
                case 15:
                    drawNameEntry(g);
                    break;
                case 16:
                    drawGameOver(g);
                    break;
                case 17:
                    drawPause(g);
                    break;
                case 18:
                    drawCredits(g);
                    break;
            }
        } catch (Exception ignored) {

        } finally {
            // Clearing selectKey in finally, even after an exception, means a press recorded there
            // is consumed by this paint and cannot trigger a second routine on the next frame.
            selectKey = 0;
        }
    }
    /**
     * Loads one resource step per frame, keyed by introTimer, and draws a progress bar. Step 12
     * sets startRequested, so the next frame starts the game. The bar width is min(introTimer, 10)
     * * 10 after the post-increment: after step 0 it is 10 px, after step 3 it is 40 px, and from
     * step 10 on it stays at 100 px.
     */
    private void drawLoadingStep(Graphics g) {
        if (startRequested) {
            introTimer = 0;
            startGame();
            // 5 is the value drawStageIntro treats as its first frame.
            phaseTimer = 5;
            switchTo((byte) 7);
        } else {
            loadResources(introTimer++);
            drawLoading(g, false);
            g.setColor(16777215);
            g.fillRect(38, 100, (introTimer > 10 ? 10 : introTimer) * 10, 5);
        }
    }
    private void drawScene(Graphics g) {
        drawBackground(g);
    }
    /**
     * Key 17 quits to the menu (state 4) with resumeFlag 1. Key 18 returns to play (state 5). The
     * pause screen is still drawn on the frame the state changes. The label is drawn only on even
     * ticks, so it blinks.
     */
    private void drawPause(Graphics g) {
        if (isPressed((byte) 17)) {
            setState((byte) 4);
            resumeFlag = 1;
        } else if (isPressed((byte) 18)) {
            setState((byte) 5);
        }

        updatePauseMenu();
        g.setColor(16777215);
        g.fillRect(50, 60, 76, 25);
        g.fillRect(0, 185, 176, 1);
        g.setColor(12303291);
        g.fillRect(0, 186, 176, 22);
        g.setColor(0);
        if (tick % 2 == 0) {
            g.drawString("暂停中", 88, 64, Graphics.TOP | Graphics.HCENTER);
        }

        g.drawString("退出", 0, 206, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("继续", 176, 206, Graphics.BOTTOM | Graphics.RIGHT);
    }
	/**
	 * Two phases. At phaseTimer 5, the first image is cached in gameOverImage and shown until a
	 * key press drops the timer to 4. After that, the image is released and the results screen is
	 * drawn every frame while phaseTimer counts down to 0. At 0, a key press leaves the screen.
	 */
	private void drawGameOver(Graphics g) {
		if (phaseTimer == 5) {
			g.setClip(0, 0, 176, 208);
			if (gameOverImage == null) {
				gameOverImage = GameEngine.loadImage("/img_mm_gameover.png");
			}

			g.drawImage(gameOverImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
			if (selectKey != 0) {
				phaseTimer--;
			}
		} else if (phaseTimer != 5) {
			gameOverImage = null;
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			// The image is loaded again on every frame of this phase and is not cached.
			g.drawImage(GameEngine.loadImage("/gameover.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
			// The message depends only on whether score beats highScores[4]. The same comparison
			// decides below whether the player goes to name entry.
			if (GameEngine.score > highScores[4]) {
				g.setColor(65280);
				g.drawString("您的成绩进", 80, 40, Graphics.TOP | Graphics.LEFT);
				g.drawString("入了排行榜", 80, 70, Graphics.TOP | Graphics.LEFT);
			} else {
				g.setColor(16776960);
				g.drawString("您的成绩未能", 80, 40, Graphics.TOP | Graphics.LEFT);
				g.drawString("进入排行榜", 80, 70, Graphics.TOP | Graphics.LEFT);
			}

			if (phaseTimer > 0) {
				phaseTimer--;
			}
		}

		// Trace: a press at 5 gives 4. The next frames count down 3, 2, 1, 0, and the prompt
		// appears once the value is 1 or less. A press at 0 goes to state 15 if score beats
		// highScores[4], otherwise to state 4. stage and phaseTimer are reset for the next game.
		if (phaseTimer == 0 && selectKey != 0) {
			stage = 0;
			if (GameEngine.score > highScores[4]) {
				setState((byte) 15);
			} else {
				setState((byte) 4);
			}

			resumeFlag = 0;
			phaseTimer = 5;
		} else {
			if (phaseTimer <= 1) {
				g.setColor(16711680);
				g.drawString(GameData.getText(11), 75, 170, Graphics.TOP | Graphics.LEFT);
			}

		}
	}
	/**
	 * Two paths. With stage 0, the stage-1 image is drawn once at phaseTimer 5, the timer counts
	 * down, and a key press at 0 starts stage 1. With stage above 0, the clear image of the
	 * finished stage is shown until a key press. After stage 3 that press goes to the win screen.
	 * Otherwise it loads the next stage image, and the countdown and key press then start that
	 * stage.
	 */
	private void drawStageIntro(Graphics g) {
		if (stage <= 0) {
			if(phaseTimer == 5){
				prepareScreen();
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                // stageImage is drawn only on this frame and dropped at once. Later frames of this
                // path do not redraw it.
                stageImage = GameEngine.loadImage("/stage" + (stage + 1) + ".png");
                g.drawImage(stageImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                stageImage = null;
			}

			if(phaseTimer != 0){
				phaseTimer--;
			}else{
				if(selectKey != 0){
					// stage++ must come before loadStage, which reads stage to pick the wave data,
					// layers and sprites. phaseTimer goes back to 5 for the next intro or end
					// screen.
					stage++;
					loadStage();
					switchTo((byte) 5);
					phaseTimer = 5;
				}
			}

		}else{
			// startGame sets stage to mode - 1, so a game started with mode above 1 also enters
			// this branch first and shows the clear image of stage mode - 1.
			if(phaseTimer == 5){
				prepareScreen();
				g.setClip(0, 0, 176, 208);
				if(clearImage == null){
					clearImage = GameEngine.loadImage("/img_mm_" + stage + ".png");
				}

				g.drawImage(clearImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
				if(selectKey != 0){
					if(stage >= 3){
						switchTo((byte) 12);
						clearImage = null;
					}else{
						--phaseTimer;
						// stageImage is kept from here until the stage starts, because the
						// countdown frames below redraw it every frame.
						stageImage = GameEngine.loadImage("/stage" + (stage + 1) + ".png");
					}
				}
			}else{
				if(phaseTimer != 5){
					clearImage = null;
					g.setClip(0, 0, 176, 208);
					g.drawImage(stageImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
					if(phaseTimer == 0){
						if(selectKey != 0){
							stage++;
							loadStage();
							switchTo((byte) 5);
							phaseTimer = 5;
							stageImage = null;
						}
					}else{
						phaseTimer--;
					}
				}
			}
		}
	}
	/**
	 * The result text is drawn once, at phaseTimer 5. The countdown then runs to 0 across frames.
	 * The red prompt is drawn on the frame the countdown reaches 1, and a key press at 0 goes to
	 * name entry or the menu, with the same score test as drawGameOver.
	 */
	private void drawWin(Graphics g) {
        if (phaseTimer == 5) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(GameEngine.loadImage("/win.png"), 0, 30, Graphics.TOP | Graphics.LEFT);
            if (GameEngine.score > highScores[4]) {
                g.setColor(65280);
                g.drawString("您的成绩进入了排行榜", 88, 140, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.setColor(16776960);
                g.drawString("您的成绩未能进入排行榜", 88, 140, Graphics.TOP | Graphics.HCENTER);
            }
        }

        if (phaseTimer > 0) {
            phaseTimer--;
        }

        if (phaseTimer == 0 && selectKey != 0) {
            stage = 0;
            if (GameEngine.score > highScores[4]) {
                setState((byte) 15);
            } else {
                setState((byte) 4);
            }

            resumeFlag = 0;
            phaseTimer = 5;
        } else {
            if (phaseTimer == 1) {
                g.setColor(16711680);
                g.drawString(GameData.getText(11), 88, 170, Graphics.TOP | Graphics.HCENTER);
            }

        }
    }
    /**
     * Resets a run without loading a stage. stage is set one below the first stage to play,
     * because drawStageIntro increments it before loadStage. For example, mode 1 gives stage 0,
     * and the intro then loads stage 1.
     */
    private void startGame() {
        inGame = true;
        player = new Actor(-20, 80);
        lives = 5;
        score = 0;
        stage = (byte) (GameData.mode - 1);
    }
    /**
     * Resets all per-stage state before a stage is played. It clears the four entity arrays, loads
     * the wave table, sizes spawnTimers, starts wave 0, and loads layers and stage sprites. The
     * player is placed off screen in state 5 with 40 blink frames. updateGame then moves it by 500
     * per frame until x exceeds 6000. From -2000 that takes 17 frames, ending at x = 6500.
     */
    private void loadStage() {
		player.blink = 40;
		player.x = -2000;
		player.y = 8000;
		hitFlash = false;
		pickupCount = 0;
		enemyCount = 0;
		enemyBulletCount = 0;
		bulletCount = 0;
		waveIndex = 0;
		endTimer = 40;
		player.state = 5;
		bombTimer = 0;

		int i;
		// The live counts were zeroed above, so the arrays must be cleared too. Otherwise the
		// count-limited loops would see stale slots from the last stage.
		for (i = 0; i < GameEngine.enemies.length; ++i) {
			GameEngine.enemies[i] = null;
		}

		for (i = 0; i < GameEngine.enemyBullets.length; ++i) {
			GameEngine.enemyBullets[i] = null;
		}

		for (i = 0; i < GameEngine.bullets.length; ++i) {
			GameEngine.bullets[i] = null;
		}

		for (i = 0; i < GameEngine.pickups.length; ++i) {
			GameEngine.pickups[i] = null;
		}

		// In each wave, row 0 holds the start delay. Rows 1 and up hold spawn groups: {type,
		// count, spawn argument, optional initial delay in tens of frames}.
		waves = GameData.getLevelData(stage);

		i = 0;

		byte maxLength;
		for (maxLength = 0; i < GameEngine.waves.length; ++i) {
			if (waves[i].length > maxLength) {
				maxLength = (byte) waves[i].length;
			}
		}

		// Each wave row i (from 1) owns spawnTimers[i] = {countdown, interval, spawned so far}, so
		// the array is sized to the longest wave of the stage.
		spawnTimers = new byte[maxLength][3];
		// Needs spawnTimers sized first, because startWave writes spawnTimers[i] for each group
		// row.
		startWave(waveIndex);
		loadStageLayers();
		loadStageSprites();
	}
    /**
     * Stages 1, 2 and 3 each load one sprite, into slot 10, 9 and 8 respectively. Any other stage
     * leaves all three slots empty.
     */
    private void loadStageSprites() {
        enemySprites[8] = null;
        enemySprites[9] = null;
        enemySprites[10] = null;
        switch (stage) {
            case 1:
                enemySprites[10] = new Painter("/enemy10.png", 4, 22, 32);
                break;
            case 2:
                enemySprites[9] = new Painter("/enemy9.png", 4, 51, 49);
                break;
            case 3:
                enemySprites[8] = new Painter("/enemy8.png", 8, 22, 22);
        }

    }
    /**
     * Reads row stage - 1 of levelConfig. Column 0 is the front-layer flag. Columns 1-6 are {y,
     * speed} pairs for layers 0, 1 and 2. Each layer's scroll x starts again at 0.
     */
    private void loadStageLayers() {
        foregroundLayer = GameData.levelConfig[stage - 1][0] == 1;
        layerOffsets[0][0] = 0;
        layerOffsets[0][1] = GameData.levelConfig[stage - 1][1];
        layerOffsets[0][2] = GameData.levelConfig[stage - 1][2];
        layerOffsets[1][0] = 0;
        layerOffsets[1][1] = GameData.levelConfig[stage - 1][3];
        layerOffsets[1][2] = GameData.levelConfig[stage - 1][4];
        layerOffsets[2][0] = 0;
        layerOffsets[2][1] = GameData.levelConfig[stage - 1][5];
        layerOffsets[2][2] = GameData.levelConfig[stage - 1][6];
        refreshLayers();
    }
    /**
     * Resets spawning for one wave. spawnTotal sums the count column of each group row: groups of
     * 3 and 4 give 7. It is kept in a byte, so totals above 127 wrap. Each group gets its first
     * countdown (column 3 * 10, or 0 to spawn at once) and its repeat interval from delayFor of
     * the group's type.
     */
    private void startWave(byte wave) {
        spawning = true;
        spawnCount = 0;
        waveLength = (byte) GameEngine.waves[wave].length;
        spawnTotal = 0;

        int i;
        for (i = 1; i < waveLength; ++i) {
            spawnTotal = (byte) (spawnTotal + GameEngine.waves[wave][i][1]);
        }

        startDelay = GameEngine.waves[wave][0][0];

        for (i = 1; i < waveLength; ++i) {
            if (GameEngine.waves[wave][i].length == 4) {
                spawnTimers[i][0] = (byte) (GameEngine.waves[wave][i][3] * 10);
            } else {
                spawnTimers[i][0] = 0;
            }

            spawnTimers[i][1] = delayFor(GameEngine.waves[wave][i][0]);
            spawnTimers[i][2] = 0;
        }

    }
    /**
     * Each call runs one step, and the steps are run in order from 0 by drawLoadingStep. Step 0
     * falls through to the break, and step 4 falls through to the return. Steps 1, 5 and 9-11 load
     * nothing but still advance the progress bar. Step 12 ends loading.
     */
    private void loadResources(int i) {

		switch (i) {
			case 0:
				playerSprite = new Painter("/player.png", 4, 18, 14);
				superPlayerSprite = new Painter("/superplayer.png", 4, 18, 14);
			case 1:
			default:
				break;
			case 2:
				enemySprites[0] = new Painter("/enemy0.png", 4, 8, 9);
				enemySprites[1] = new Painter("/enemy1.png", 4, 8, 9);
				enemySprites[2] = new Painter("/enemy2.png", 4, 11, 17);
				enemySprites[3] = new Painter("/enemy3.png", 4, 11, 17);
				enemySprites[4] = new Painter("/enemy4.png", 4, 14, 9);
				enemySprites[5] = new Painter("/enemy5.png", 4, 17, 17);
				enemySprites[6] = new Painter("/enemy6.png", 4, 18, 11);
				enemySprites[7] = new Painter("/enemy7.png", 4, 18, 11);
				break;
			case 3:
				bubbleImages[0] = GameEngine.loadImage("/smallbubble.png");
				bubbleImages[1] = GameEngine.loadImage("/middlebubble.png");
				bubbleImages[2] = GameEngine.loadImage("/bigbubble.png");

				// Gives each bubble a random starting position and size before the first frame of
				// play.
				for (int index = 0; index < bubbles.length; ++index) {
					bubbles[index][0] = GameEngine.randomInt(10, 166);
					bubbles[index][1] = GameEngine.randomInt(0, 208);
					bubbles[index][2] = GameEngine.nextRandom() % 3;
				}

				return;
			case 4:
				bulletSprites[0] = new Painter("/playerbullet1.png", 2, 9, 6);
				bulletSprites[1] = new Painter("/playerbullet2.png", 2, 10, 10);
				bulletSprites[2] = new Painter("/playerbullet3.png", 2, 18, 10);
				bulletSprites[3] = new Painter("/bullet_missile.png", 3, 19, 5);
				bulletSprites[4] = new Painter("/enemy_bullet1.png", 2, 3, 3);
				bulletSprites[5] = new Painter("/enemy_bullet2.png", 2, 3, 3);
				bulletSprites[6] = new Painter("/enemy_bullet3.png", 2, 5, 5);
				bulletSprites[7] = new Painter("/enemy_bullet4.png", 4, 7, 7);
				bulletSprites[8] = new Painter("/enemy_bullet5.png", 4, 7, 7);
				bulletSprites[9] = new Painter("/enemy_bullet6.png", 3, 7, 7);
				bulletSprites[10] = new Painter("/enemy_bullet7.png", 3, 9, 9);
			case 5:
				return;
			case 6:
				itemSprites[0] = new Painter("/addhp.png", 4, 9, 9);
				itemSprites[1] = new Painter("/addbomb.png", 4, 8, 8);
				itemSprites[2] = new Painter("/lvup.png", 4, 8, 8);
				itemSprites[3] = new Painter("/addscore.png", 6, 9, 9);
				break;
			case 7:
				burstSprite = new Painter("/burst.png", 6, 16, 16);
				hurtSprite = new Painter("/hurt.png", 4, 12, 12);
				bombSprite = new Painter("/bomb.png", 2, 52, 50);
				hpFrameImage = GameEngine.loadImage("/hpframe.png");
				bombIcon = GameEngine.loadImage("/havebomb.png");
				photoImage = GameEngine.loadImage("/photo.png");
				break;
			case 8:
				loadEffects();
				break;
			case 12:
				startRequested = true;
		}

	}
    /**
     * Moves and draws all bubbles. Each frame, a bubble moves left by a random randomInt(1, 3)
     * step and up by its size + 1. One that passes the left or top edge respawns with a new size,
     * on a coin flip either at the bottom edge (x from randomInt(80, 166)) or at the right edge (y
     * from randomInt(100, 208)). The movement happens while drawing, so it runs once per paint.
     */
    private void drawBubbles(Graphics g) {
        int i;
        for (i = 0; i < bubbles.length; ++i) {
            bubbles[i][0] -= GameEngine.randomInt(1, 3);
            bubbles[i][1] -= bubbles[i][2] + 1;
            if (bubbles[i][0] < 0 || bubbles[i][1] < 0) {
                if (GameEngine.nextRandom() % 2 == 0) {
                    bubbles[i][0] = GameEngine.randomInt(80, 166);
                    bubbles[i][1] = 208;
                    bubbles[i][2] = GameEngine.nextRandom() % 3;
                } else {
                    bubbles[i][0] = 176;
                    bubbles[i][1] = GameEngine.randomInt(100, 208);
                    bubbles[i][2] = GameEngine.nextRandom() % 3;
                }
            }
        }

        for (i = 0; i < bubbles.length; ++i) {
            g.drawImage(bubbleImages[bubbles[i][2]], bubbles[i][0], bubbles[i][1], Graphics.TOP | Graphics.LEFT);
        }

    }
    /**
     * Updates run before any drawing. Input can leave the state at once (quit or pause), and
     * updateGame returns true after a switch to game over or stage clear. Both cases skip the rest
     * of the frame. Drawing order sets the layering: back layers, bubbles, items, enemies, player,
     * bullets, then the optional front layer and the HUD.
     */
    private void drawGame(Graphics g) {
        if (handleInput()) return;

        if (GameEngine.refreshPending) {
            handlePendingRefresh();
        }

        updateBullets();
        updateEnemies();
        if (updateGame()) return;
        updateItems();
        drawBackground(g);
        drawBubbles(g);
        drawItems(g);
        drawEnemies(g);
        drawPlayer(g);
        drawBullets(g);
        if (foregroundLayer) {
            g.setClip(0, 0, 176, 208);
            drawLayer(g, 2);
        }

        drawHud(g);
        // After the last wave, this stage's closing text is shown while endTimer counts down in
        // updateEnemies.
        if (waveIndex == GameEngine.waves.length && endTimer != 0) {
            g.setClip(0, 0, 176, 208);
            g.setColor(255, 255, 0);
            switch (stage) {
                case 1:
                    g.drawString("没想到你还这么厉", 88, 64, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("害。我真是小看你", 88, 84, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("了。在地狱中我也", 88, 104, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("会想着来报复的。", 88, 124, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(".....啊.....", 88, 144, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 2:
                    g.drawString("没想到海洋之中的", 88, 64, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("魔兽们会如此厉害", 88, 84, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("。下面我要小心一", 88, 104, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("些了。", 88, 124, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 3:
                    g.drawString("美丽的人鱼战胜了", 88, 44, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("邪恶也战胜了自己", 88, 64, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("，并救出了王子。", 88, 84, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("不过她再也不能变", 88, 104, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("为人类。在深深的", 88, 124, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("海底时时想念着她", 88, 144, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("的爱人......", 88, 164, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }
    /**
     * Runs only on a frame with a recorded press. It returns true only for quit (state 4) and
     * pause (state 17). A bomb needs a controllable player (state 4), no bomb already running, and
     * at least one bomb left. It sets bombTimer to 10, and updateGame then runs it down through
     * triggerBomb.
     */
    private boolean handleInput() {
        if (selectKey == 0) return false;

        boolean handled = false;
        if (isHeld((byte) 17)) {
            setState((byte) 4);
            resumeFlag = 1;
            handled = true;
        } else if (isHeld((byte) 18)) {
            setState((byte) 17);
            handled = true;
        } else if (player.state == 4 && isHeld((byte) 9) && bombTimer == 0 && GameEngine.bombs > 0) {
            bombTimer = 10;
            GameEngine.bombs--;
        }
        return handled;
    }
    /**
     * Advances timers and the player by state. In state 0, respawnTimer runs down; at zero a life
     * is lost, and either the game ends (state 16) or a new Actor re-enters. In state 5, the
     * player moves right by 500 per frame. Before the stage ends it takes control at x > 6000.
     * After the stage ends (endTimer 0) it flies on past 19600, and the stage intro (state 7) then
     * shows the clear screen. In state 4, the player steers and fires.
     */
    private boolean updateGame() {
        boolean finished = false;

        if (GameEngine.fireTimer > 0) {
            --GameEngine.fireTimer;
        }

        if (player.blink > 0) {
            --player.blink;
        }

        switch (player.state) {
            case 0:
                --GameEngine.respawnTimer;
                if (GameEngine.respawnTimer == 0) {
                    --lives;
                    if (lives == 0) {
                        switchTo((byte) 16);
                        resumeFlag = 0;
                        finished = true;
                    } else {
                        player = null;
                        player = new Actor(-20, 80);
                    }
                }
                break;
            case 5:
                if (bombTimer > 0) {
                    --bombTimer;
                }

                if (hitFlash) {
                    hitFlash = false;
                }

                player.x += 500;
                if (endTimer == 0) {
                    if (player.x > 19600) {
                        switchTo((byte) 7);
                        finished = true;
                    }
                } else if (player.x > 6000) {
                    player.state = 4;
                }
                break;
            case 4:
                if (isPressed((byte) 11)) {
                    // Up wins over down, and left wins over right. Position is clamped to y
                    // 3500..17300 and x 1000..16600, in the same units as x/100 screen pixels used
                    // for drawing.
                    if (player.y > 3500) {
                        player.y -= player.speed;
                    }
                } else if (isPressed((byte) 13) && player.y < 17300) {
                    player.y += player.speed;
                }

                if (isPressed((byte) 10)) {
                    if (player.x > 1000) {
                        player.x -= player.speed;
                    }
                } else if (isPressed((byte) 12) && player.x < 16600) {
                    player.x += player.speed;
                }

                // Fires as soon as fireTimer reaches 0, then reloads it with fireDelay. fireTimer
                // drops by one at the top of each call.
                if (GameEngine.fireTimer <= 0) {
                    player.fire();
                    GameEngine.fireTimer = GameEngine.fireDelay;
                }

                // triggerBomb decrements bombTimer itself, so a bomb started at 10 acts for 10
                // controllable frames.
                if (bombTimer > 0) {
                    triggerBomb();
                }
                break;
            default:
                break;
        }

        return finished;
    }
    /**
     * Updates pickups and drops those whose state turns 0, keeping pickupCount equal to the number
     * of live slots. The scan stops once the live entries seen reach the count, so trailing empty
     * slots are skipped. With a count of 0, it stops after the first slot.
     */
    private static void updateItems() {
        byte active = 0;

        for (int i = 0; i < GameEngine.pickups.length; ++i) {
            if (GameEngine.pickups[i] != null) {
                GameEngine.pickups[i].update();
                if (GameEngine.pickups[i].state == 0) {
                    GameEngine.pickups[i] = null;
                    --GameEngine.pickupCount;
                } else {
                    ++active;
                }
            }

            if (active >= GameEngine.pickupCount) {
                break;
            }
        }

    }
    /**
     * Updates and removes enemies the same way as updateItems. When the last enemy dies after
     * spawning has finished, waveIndex advances and the next wave starts, if there is one. It then
     * runs the spawn countdowns and, after the final wave, the endTimer countdown.
     */
    private void updateEnemies() {
        byte active = 0;

        int i;
        for (i = 0; i < enemies.length; ++i) {
            if (enemies[i] != null) {
                enemies[i].update();
                if (enemies[i].state == 0) {
                    enemies[i] = null;
                    --GameEngine.enemyCount;
                    if (GameEngine.enemyCount == 0 && !spawning) {
                        ++waveIndex;
                        if (waveIndex < GameEngine.waves.length) {
                            startWave(waveIndex);
                        }
                    }
                } else {
                    ++active;
                }
            }

            if (active >= GameEngine.enemyCount) {
                break;
            }
        }

        if (spawning) {
            if (startDelay == 0) {
                // A group spawns when its countdown is 0 and it has spawned fewer than its count,
                // then reloads the countdown with its interval. An interval of 5 counts down over
                // 5 frames and spawns on the next one, so one enemy appears every 6 frames.
                for (i = 1; i < waveLength; ++i) {
                    if (spawnTimers[i][0] == 0) {
                        if (spawnTimers[i][2] < GameEngine.waves[waveIndex][i][1]) {
                            spawnTimers[i][0] = spawnTimers[i][1];
                            ++spawnTimers[i][2];
                            ++spawnCount;
                            spawnEnemy(GameEngine.waves[waveIndex][i][0], GameEngine.waves[waveIndex][i][2]);
                        }
                    } else {
                        --spawnTimers[i][0];
                    }
                }

                if (spawnCount >= spawnTotal) {
                    spawning = false;
                }
            } else {
                --startDelay;
            }
        }

        // Once endTimer reaches 0, a controllable player is put into state 5, and updateGame flies
        // it off screen to end the stage.
        if (waveIndex == GameEngine.waves.length) {
            if (endTimer == 0) {
                if (player.state == 4) {
                    player.state = 5;
                }
            } else {
                --endTimer;
            }
        }

    }
    /**
     * Two passes with the same pattern as updateItems, one for player bullets and one for enemy
     * bullets. Each pass has its own live counter and stops early at its count.
     */
    private static void updateBullets() {
        byte active = 0;

        int i;
        for (i = 0; i < GameEngine.bullets.length; ++i) {
            if (GameEngine.bullets[i] != null) {
                GameEngine.bullets[i].update();
                if (GameEngine.bullets[i].state == 0) {
                    GameEngine.bullets[i] = null;
                    --GameEngine.bulletCount;
                } else {
                    ++active;
                }
            }

            if (active >= GameEngine.bulletCount) {
                break;
            }
        }

        active = 0;

        for (i = 0; i < GameEngine.enemyBullets.length; ++i) {
            if (GameEngine.enemyBullets[i] != null) {
                GameEngine.enemyBullets[i].update();
                if (GameEngine.enemyBullets[i].state == 0) {
                    GameEngine.enemyBullets[i] = null;
                    --GameEngine.enemyBulletCount;
                } else {
                    ++active;
                }
            }

            if (active >= GameEngine.enemyBulletCount) {
                break;
            }
        }

    }
    private void drawBackground(Graphics g) {
        drawLayer(g, 0);
        drawLayer(g, 1);
        if (!foregroundLayer) {
            drawLayer(g, 2);
        }

    }
    /**
     * A layer with a nonzero speed moves left by that speed each frame. At -176 or less it resets
     * to 0. While it is left of 0, a second copy is drawn at x + 176 to fill the gap. With a speed
     * of 3, x goes ..., -174, -177, then resets to 0.
     */
    private void drawLayer(Graphics g, int i) {
        if (layerImages[i] == null) return;

        if (layerOffsets[i][2] == 0) {
            g.drawImage(layerImages[i], layerOffsets[i][0], layerOffsets[i][1], Graphics.TOP | Graphics.LEFT);
        } else {
            layerOffsets[i][0] -= layerOffsets[i][2];
            if (layerOffsets[i][0] <= -176) {
                layerOffsets[i][0] = 0;
            }

            g.drawImage(layerImages[i], layerOffsets[i][0], layerOffsets[i][1], Graphics.TOP | Graphics.LEFT);
            if (layerOffsets[i][0] < 0) {
                g.drawImage(layerImages[i], layerOffsets[i][0] + 176, layerOffsets[i][1], Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    /**
     * Enemies in state 6 play their death animation through drawActor. Others draw with the sprite
     * for their type. The loop stops once enemyCount enemies have been drawn.
     */
    private void drawEnemies(Graphics g) {
        byte i = 0;
        for (int j = 0; j < enemies.length; ++j) {
            if (enemies[j] != null) {
                if (enemies[j].state == 6) {
                    drawActor(g, enemies[j]);
                } else {
                    enemies[j].render(g, enemySprites[enemies[j].type]);
                }

                ++i;
            }

            if (i >= GameEngine.enemyCount) {
                break;
            }
        }

    }
    private void drawPlayer(Graphics g) {
        // On even bombTimer values, the whole screen is filled over the enemies already drawn, and
        // the bomb sprite is painted centred. The frame index is (bombTimer / 2) % 2: 8 gives
        // frame 0, 6 gives frame 1.
        if (bombTimer > 0 && bombTimer % 2 == 0) {
            g.setClip(0, 0, 176, 208);
            g.setColor(3027346);
            g.fillRect(0, 0, 176, 208);
            bombSprite.paintFrame(bombTimer / 2 % 2, g, 88, 104);
        }

        // A dead player (state 0) is not drawn while the respawn timer runs.
        if (player.state == 0) {
            return;
        }
        if (player.blink != 0) {
            if (player.blink % 2 == 0) {
                player.render(g, playerSprite);
            } else {
                player.render(g, superPlayerSprite);
            }
            return;
        }

        if (player.state == 6) {
            drawActor(g, player);
            return;
        }

        player.render(g, playerSprite);
    }
    /**
     * Once waveIndex equals waves.length, no bullets are drawn during the stage-end text. The
     * counter then stays 0, so the loop scans every slot.
     */
    private void drawBullets(Graphics g) {
		byte i = 0;
		int j;
		for (j = 0; j < GameEngine.bullets.length; ++j) {
			if (bullets[j] != null && waveIndex != GameEngine.waves.length) {
				bullets[j].render(g, bulletSprites[bullets[j].type]);
				++i;
			}

			if (i >= GameEngine.bulletCount) {
				break;
			}
		}

		i = 0;

		for (j = 0; j < GameEngine.enemyBullets.length; ++j) {
			if (enemyBullets[j] != null && waveIndex != GameEngine.waves.length) {
				enemyBullets[j].render(g, bulletSprites[enemyBullets[j].type]);
				++i;
			}

			if (i >= GameEngine.enemyBulletCount) {
				break;
			}
		}
	}

    private void drawItems(Graphics g) {
        byte drawn = 0;
        for (int i = 0; i < GameEngine.pickups.length; ++i) {
            if (pickups[i] != null) {
                pickups[i].render(g, itemSprites[pickups[i].type]);
                ++drawn;
            }

            if (drawn >= GameEngine.pickupCount) {
                return;
            }
        }
    }
    /**
     * The health bar is 3 px per health point. hpShadow marks the older, longer width. The lost
     * part is drawn in red and shrinks by 1 px per frame until it meets the current bar. The score
     * is drawn twice, 1 px apart, to give a shadowed look.
     */
    private void drawHud(Graphics g) {
		int hpWidth = player.health * 3;
		g.setClip(0, 0, 176, 208);
		g.setColor(65280);
		g.fillRect(21, 189, hpWidth, 7);
		g.setColor(16711680);
		g.drawString(GameEngine.score + "", 166, 7, Graphics.TOP | Graphics.RIGHT);
		g.setColor(16776960);
		g.drawString(GameEngine.score + "", 165, 7, Graphics.TOP | Graphics.RIGHT);
		if (hpShadow > hpWidth) {
			g.setColor(16711680);
			g.fillRect(21 + hpWidth, 189, hpShadow - hpWidth, 7);
			--hpShadow;
		}

		int count;
		// Bomb icons are 13 px apart. The loop breaks after icon index 6, so at most 7 icons are
		// drawn however many bombs there are.
		for (count = 0; count < GameEngine.bombs; ++count) {
			g.drawImage(bombIcon, 85 + count * 13, 188, Graphics.TOP | Graphics.LEFT);
			if (count >= 6) {
				break;
			}
		}

		g.drawImage(hpFrameImage, 0, 174, Graphics.TOP | Graphics.LEFT);
		g.drawImage(photoImage, 1, 5, Graphics.TOP | Graphics.LEFT);
		g.setColor(16777215);
		// Shows lives - 1, the spare lives besides the current one, and never goes below 0.
		count = lives > 0 ? lives - 1 : 0;
		g.drawString("X" + count, 17, 2, Graphics.TOP | Graphics.LEFT);
	}

    /**
     * Types 8-10 use drawPattern with bursts at type-specific offsets. Other types play
     * burstSprite once at the actor's position. Once the frame count reaches the sprite's frame
     * count, state 0 lets the update loop remove the actor.
     */
    private void drawActor(Graphics g, Actor actor) {
        switch (actor.type) {
            case 8:
                int[][] offsets8 = new int[][]{{-13, -11}, {8, -8}, {-7, 8}, {10, 11}};
                drawPattern(g, offsets8, actor);
                break;
            case 9:
                int[][] offsets9 = new int[][]{{-4, -12}, {-28, -11}, {5, -33}, {25, -8}, {16, 14}, {2, 17}, {-27, 7}};
                drawPattern(g, offsets9, actor);
                break;
            case 10:
                int[][] offsets10 = new int[][]{{-2, -15}, {2, 0}, {-9, 15}, {3, 19}};
                drawPattern(g, offsets10, actor);
                break;
            default:
                burstSprite.paintFrame(actor.frame, g, actor.x / 100, actor.y / 100);
                actor.frame++;
                if (actor.frame == burstSprite.frameCount) {
                    actor.state = 0;
                }
        }

    }
    // Boss death: flickering sprite with bursts at the given offsets for 50 frames
    private void drawPattern(Graphics g, int[][] offsets, Actor actor) {
        if (actor.frame % 2 == 0) {
            actor.render(g, enemySprites[actor.type]);
        }

        for (int i = 0; i < offsets.length; ++i) {
            // Bursts are staggered in phase by their index. At actor frame 7, the burst at index 2
            // shows frame (7 + 2) % 5 = 4.
            burstSprite.paintFrame((actor.frame + i) % 5, g, actor.x / 100 + offsets[i][0], actor.y / 100 + offsets[i][1]);
        }

        ++actor.frame;
        if (actor.frame == 50) {
            actor.state = 0;
        }

    }
    /**
     * Runs once per frame while a bomb is active. It decrements bombTimer and hits every enemy in
     * state 1 with hitActor(…, 2), so an enemy can be hit again on each of the bomb's frames. It
     * also removes every enemy bullet.
     */
    private static void triggerBomb() {
        --GameEngine.bombTimer;
        byte count = 0;

        int i;
        for (i = 0; i < GameEngine.enemies.length; ++i) {
            if (enemies[i] != null) {
                if (enemies[i].state == 1) {
                    GameEngine.hitActor(enemies[i], (byte) 2);
                }

                ++count;
            }

            if (count >= GameEngine.enemyCount) {
                break;
            }
        }

        count = 0;

        for (i = 0; i < GameEngine.enemyBullets.length; ++i) {
            if (enemyBullets[i] != null) {
                enemyBullets[i] = null;
                ++count;
            }

            if (count >= GameEngine.enemyBulletCount) {
                break;
            }
        }

        // The count is set to 0 directly, matching the now empty slots, even if the loop above
        // broke early.
        GameEngine.enemyBulletCount = 0;
    }
}
