/*
 * Holds a 4-by-5 grid of image pieces cut from one bitmap, plus the geometry of the board they
 * belong on. Each piece keeps its home cell and a selected flag, which here means it has been
 * locked into that cell. PuzzleView calls shufflePieces to scatter them, findPieceAt, dragPiece
 * and snapToSlot through selectedPiece on each touch, isSolved after each release, and drawBoard
 * on each redraw.
 */
package com.fensafen.halcon.lululolo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Date;
import java.util.Random;

import app.dialog.PlaceImageView;

class PuzzleBoard {
    /**
     * Indexed by home column 0 to 3 and row 0 to 4, the same x and y passed to each piece's
     * constructor.
     */
    private final PlaceImageView[][] pieces;
    private final float originX;
    private final float originY;

    private float boardWidth;
    private float boardHeight;
    private float pieceWidth;
    private float pieceHeight;

    private final Paint linePaint;
    /**
     * Set by PuzzleView on touch down and cleared on touch up; findPieceAt only ever returns a
     * piece that is not yet placed.
     */
    PlaceImageView selectedPiece;

    /**
     * True only when all 20 pieces have been snapped into their cells.
     */
    boolean isSolved() {
        boolean solved = true;
        for (int x = 0; x < 4; ++x) {
            for (int y = 0; y < 5; ++y) {
                if (!pieces[x][y].selected) {
                    solved = false;
                }
            }
        }
        return solved;
    }

    /**
     * Both left and top must lie within a quarter piece of the home cell: with pieceWidth 100 and
     * a cell at x 300, left 276 to 324 snaps but 325 does not. The piece is moved exactly onto the
     * cell and marked placed, and true is returned only on that first placement.
     */
    boolean snapToSlot() {
        if (selectedPiece != null) {
            int placeX = selectedPiece.getPlaceX();
            int placeY = selectedPiece.getPlaceY();
            Rect pieceRect = selectedPiece.getRect();

            /* 正しい位置に十分近ければはめ込む */
            if (Math.abs(originX + (pieceWidth * placeX) - pieceRect.left) < pieceWidth / 4 &&
                    Math.abs(originY + (pieceHeight * placeY) - pieceRect.top) < pieceHeight / 4) {
                selectedPiece.setPosition((int) (originX + (pieceWidth * placeX)),
                        (int) (originY + (pieceHeight * placeY)), false);

                if (!pieces[placeX][placeY].selected) {
                    pieces[placeX][placeY].selected = true;
                    return true;
                }
            }
        }

        return false;
    }

    void dragPiece(int touchX, int touchY) {
        if (selectedPiece != null) {
            int placeX = selectedPiece.getPlaceX();
            int placeY = selectedPiece.getPlaceY();

            // Placed pieces are locked and ignore drags.
            if (!pieces[placeX][placeY].selected) {
                selectedPiece.setPosition(touchX, touchY, true);
            }
        }
    }

    PuzzleBoard(float originX, float originY, float boardWidth, float boardHeight, Bitmap bitmap, Context context) {
        this.originX = originX;
        this.originY = originY;
        this.boardWidth = boardWidth;
        this.boardHeight = boardHeight;
        // Sizes stay fractional while the casts below truncate, so boardWidth 602 gives pieces
        // 150.5 wide but 150-pixel slices.
        this.pieceWidth = boardWidth / 4;
        this.pieceHeight = boardHeight / 5;

        pieces = new PlaceImageView[4][5];

        for (int x = 0; x < 4; ++x) {
            for (int y = 0; y < 5; ++y) {
                // Slices are cut at board-relative offsets, so the bitmap must be at least
                // boardWidth by boardHeight or createBitmap throws.
                Bitmap pieceBitmap = Bitmap.createBitmap(bitmap,
                        (int) (pieceWidth * x), (int) (pieceHeight * y),
                        (int) (pieceWidth), (int) (pieceHeight));

                pieces[x][y] = new PlaceImageView(pieceBitmap, x, y,
                        pieceWidth, pieceHeight, context);

                // Pieces start in their home cells; shufflePieces moves them away when a game
                // starts.
                pieces[x][y].setPosition((int) (originX + (pieceWidth * x)), (int) (originY + (pieceHeight * y)), false);
            }
        }

        linePaint = new Paint();
        linePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
        linePaint.setColor(0xFFC0C0C0);

    }

    void drawBoard(Canvas canvas) {
        // Five vertical and six horizontal dashed lines outline the 4-by-5 grid.
        for (int x = 0; x <= 4; x++) {
            canvas.drawLine(originX + (pieceWidth * x), originY,
                    originX + (pieceWidth * x), originY + boardHeight, linePaint);
        }

        for (int y = 0; y <= 5; y++) {
            canvas.drawLine(originX, originY + (pieceHeight * y),
                    originX + boardWidth, originY + (pieceHeight * y), linePaint);
        }

        // Placed pieces are drawn first and loose ones after, so a dragged piece always appears
        // above the board.
        for (int x = 0; x < 4; ++x) {
            for (int y = 0; y < 5; ++y) {
                PlaceImageView piece = pieces[x][y];
                if (piece != null && piece.selected) {
                    pieces[x][y].draw(canvas);
                }
            }
        }

        for (int x = 0; x < 4; ++x) {
            for (int y = 0; y < 5; ++y) {
                PlaceImageView piece = pieces[x][y];
                if (piece != null && !piece.selected) {
                    pieces[x][y].draw(canvas);
                }
            }
        }
    }

    PlaceImageView findPieceAt(int x, int y) {
        PlaceImageView topPiece = null;

        // Every loose piece is checked and the last match kept; loose pieces are drawn in this
        // same order, so that is the one on top.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 5; j++) {
                if (!pieces[i][j].selected && pieces[i][j].contains(x, y)) {
                    topPiece = pieces[i][j];
                }
            }
        }

        return topPiece;
    }

    void shufflePieces() {
        Random random = new Random((new Date()).getTime());

        for (int x = 0; x < 4; ++x) {
            for (int y = 0; y < 5; ++y) {

                int randX = 0;
                int randY = 0;

                /* ボードの上側か下側にピースを散らす */
                switch (random.nextInt(2)) {
                    case 0:
                        randX = random.nextInt((int) boardWidth) + (int) originX;
                        randY = random.nextInt((int) originY - 10) + 10;
                        break;

                    case 1:
                        randX = random.nextInt((int) boardWidth) + (int) originX;
                        randY = random.nextInt((int) pieceHeight / 2) + (int) originY + (int) boardHeight;
                        break;
                }

                pieces[x][y].setPosition(randX, randY, true);
                // Clearing the flag also undoes every placement from a previous game.
                pieces[x][y].selected = false;
            }
        }
    }
}
