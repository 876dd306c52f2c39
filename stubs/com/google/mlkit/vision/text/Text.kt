// Stand-in for ML Kit's recognised text (com.google.mlkit.vision.text.Text): blocks of lines of
// elements (words), each with its text and bounding box in image pixels.
package com.google.mlkit.vision.text

import android.graphics.Rect

class Text(val text: String, val textBlocks: List<TextBlock>) {
    class TextBlock(val text: String, val boundingBox: Rect?, val lines: List<Line>)
    class Line(val text: String, val boundingBox: Rect?, val elements: List<Element>)
    class Element(val text: String, val boundingBox: Rect?)
}
