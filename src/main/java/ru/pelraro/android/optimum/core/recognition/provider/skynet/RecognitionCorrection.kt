/*
 * Applies saved user corrections and selected zones to a recognition realogram, and checks whether
 * a report joined all photos into one panorama. applyCorrection first refreshes duplicate flags,
 * then edits, removes or adds faces, then edits or adds price tags, and finally stores the
 * realogram back on the document. The face pass and the price-tag pass share
 * newPriceTagsToAddToFace, so faces that point at a price tag created later are linked during the
 * second pass. Faces and tags are matched to correction items by their coordinates rounded to
 * whole numbers.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet

import android.graphics.Point
import android.util.Pair
import com.syrodex.optimum.skynet.retail.model.`in`.OSEDefinedAreaSKU
import com.syrodex.optimum.skynet.retail.model.out.OSEFace
import com.syrodex.optimum.skynet.retail.model.out.OSEPriceTag
import com.syrodex.optimum.skynet.retail.model.out.OSERealogram
import com.syrodex.optimum.skynet.retail.model.out.OSEReport
import kotlin.math.roundToInt
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.recognition.ui.RecognitionZone
import ru.pelraro.android.optimum.logic.DocumentAttachment
import ru.pelraro.android.optimum.logic.recognition.RealogramCorrectionItem
import ru.pelraro.android.optimum.logic.recognition.Recognition
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper
import ru.pelraro.android.optimum.logic.recognition.mappers.RealogramPriceTagCorrectionItem

/**
 * When debug is false, logDebug writes nothing; other log calls in this class do not depend on it.
 */
class RecognitionCorrection(private val debug: Boolean) {

	/**
	 * Mutates realogram.faces and realogram.priceTags in place and returns true only if a local
	 * correction item changed a duplicate flag. The globalDuplicatesChanged flag triggers the
	 * duplicate refresh but is not part of the return value.
	 */
	fun applyCorrection(currentDoc: Recognition, guid: String, realogram: OSERealogram, globalDuplicatesChanged: Boolean): Boolean {
		val correctionList = RecognitionHelper.getRealogramCorrectionItems(currentDoc.id.ownerDistId(), guid)
		val priceTagCorrectionList = RecognitionHelper.getRealogramCorrectionPricesItems(currentDoc.id.ownerDistId(), guid)

		val allReportFaces = realogram.faces
		val allReportPriceTags = realogram.priceTags

		var faceCorrectionCount = 0
		var faceToPriceTagLinkCorrectionCount = 0
		var priceTagCorrectionCount = 0

		val newPriceTagsToAddToFace = ArrayList<Pair<OSEFace, RealogramCorrectionItem>>()

		val duplicatesChanged = correctionList.any { it.isDuplicateChanged }
		if (duplicatesChanged || globalDuplicatesChanged) {
			// Duplicate points are rebuilt from stored realogram items, and every face's flag is
			// reset from that set, so faces not listed there become non-duplicates.
			val realogramItems = RecognitionHelper.getRealogramItems(guid, 1, false, null)
			val duplicatePoints = realogramItems
					.filter { it.isDuplicate }
					.map { Point(it.posX, it.posY) }
					.toHashSet()

			// Faces are looked up by rounded position; for example a face at (10.6, 20.4) matches
			// the duplicate point (11, 20).
			allReportFaces.forEach { it.setDuplicate(duplicatePoints.contains(Point(it.x.roundToInt(), it.y.roundToInt()))) }
		}

		for (correctionItem in correctionList) {
			// Items with activeFlag 0 are skipped entirely.
			if (correctionItem.activeFlag == 0) {
				continue
			}

			// A manual position of (0, 0) marks a deleted face; the face at the rounded auto
			// position is removed, and nothing happens if none matches.
			if ((correctionItem.manualPosX == 0) && (correctionItem.manualPosY == 0)) {
				val reportFaceToRemove = allReportFaces.firstOrNull { correctionItem.autoPosX == it.x.roundToInt() && correctionItem.autoPosY == it.y.roundToInt() }
				if (reportFaceToRemove != null) {
					allReportFaces.remove(reportFaceToRemove)
					faceCorrectionCount++
				}
			} else if ((correctionItem.autoPosX != 0) && (correctionItem.autoPosY != 0)) {
				// Both auto coordinates non-zero means an existing face was edited; if no face
				// sits at the rounded auto position, the item is skipped.
				val programedReportFace = allReportFaces.firstOrNull { correctionItem.autoPosX == it.x.roundToInt() && correctionItem.autoPosY == it.y.roundToInt() } ?: continue

				programedReportFace.setX(correctionItem.manualPosX.toFloat())
				programedReportFace.setY(correctionItem.manualPosY.toFloat())
				programedReportFace.setWidth(correctionItem.manualWidth.toFloat())
				programedReportFace.setHeight(correctionItem.manualHeight.toFloat())

				// Фиксируем код
				if (correctionItem.manualIID != 0) {
					val stub = SkynetHelper.getSku(correctionItem.manualIID)
					if (stub != null) {
						programedReportFace.setSKU(stub)
					}
				}

				// Фиксируем статус дубля
				if (correctionItem.isDuplicateChanged) {
					programedReportFace.setDuplicate(correctionItem.isDuplicate)
				}

				// Привязка к ценнику
				faceToPriceTagLinkCorrectionCount += applyFacePriceTagCorrection(correctionItem, programedReportFace, allReportPriceTags, newPriceTagsToAddToFace)

				// Замена координат основного кадра
				faceCorrectionCount++
			} else {
				// Any other item (an auto coordinate of 0) is a face the user added; it is created
				// only when it has a manualIID and SkynetHelper returns a SKU for it.
				if (correctionItem.manualIID != 0) {
					// Добавляем в скайнет новый код
					val stub = SkynetHelper.getSku(correctionItem.manualIID)
					if (stub != null) {
						val newFace = OSEFace(correctionItem.manualPosX.toFloat(), correctionItem.manualPosY.toFloat(),
								correctionItem.manualWidth.toFloat(), correctionItem.manualHeight.toFloat(),
								0, stub)

						if (correctionItem.isDuplicateChanged) {
							newFace.setDuplicate(correctionItem.isDuplicate)
						}

						allReportFaces.add(newFace)

						// Привязка к ценнику
						faceToPriceTagLinkCorrectionCount += applyFacePriceTagCorrection(correctionItem, newFace, allReportPriceTags, newPriceTagsToAddToFace)

						faceCorrectionCount++
					}
				}
			}
		}

		// Runs after all face corrections, so new tags can be linked to faces queued by
		// applyFacePriceTagCorrection.
		for (priceTagCorrectionItem in priceTagCorrectionList) {
			if (priceTagCorrectionItem.activeFlag == 0) {
				continue
			}

			// An auto coordinate of 0 marks a price tag the user added.
			if ((priceTagCorrectionItem.autoPosX == 0) || (priceTagCorrectionItem.autoPosY == 0)) {
				// Добавляем новый ценник
				val newPriceTag = OSEPriceTag(priceTagCorrectionItem.manualPosX.toFloat(), priceTagCorrectionItem.manualPosY.toFloat(),
						priceTagCorrectionItem.manualWidth.toFloat(), priceTagCorrectionItem.manualHeight.toFloat(),
						0, null, priceTagCorrectionItem.manualPrice.toFloat())
				allReportPriceTags.add(newPriceTag)

				// Ищем код с привязкой к этому ценнику
				val faceWaitingForPriceTag = newPriceTagsToAddToFace
						.firstOrNull { it.second.manualPricePosX == priceTagCorrectionItem.manualPosX && it.second.manualPricePosY == priceTagCorrectionItem.manualPosY }

				// Only the first waiting face whose manual price position equals the new tag's
				// manual position is linked; faces that still wait after this loop stay without
				// that link.
				if (faceWaitingForPriceTag != null) {
					faceWaitingForPriceTag.first.setPriceTag(newPriceTag, allReportPriceTags.indexOf(newPriceTag))
					newPriceTagsToAddToFace.remove(faceWaitingForPriceTag)
				}

				priceTagCorrectionCount++
			} else {
				// Ищем ценник для правки
				val originalPriceTag = allReportPriceTags.firstOrNull { priceTagCorrectionItem.autoPosX == it.x.roundToInt() && priceTagCorrectionItem.autoPosY == it.y.roundToInt() }
				// Edits the tag at the rounded auto position; an item that matches no tag is
				// ignored and not counted.
				if (originalPriceTag != null) {
					originalPriceTag.setX(priceTagCorrectionItem.manualPosX.toFloat())
					originalPriceTag.setY(priceTagCorrectionItem.manualPosY.toFloat())
					originalPriceTag.setWidth(priceTagCorrectionItem.manualWidth.toFloat())
					originalPriceTag.setHeight(priceTagCorrectionItem.manualHeight.toFloat())
					originalPriceTag.setPrice(priceTagCorrectionItem.manualPrice.toFloat())

					priceTagCorrectionCount++
				}
			}
		}

		logDebug("Corrected faces: $faceCorrectionCount")
		logDebug("Corrected price tag: $priceTagCorrectionCount")
		logDebug("Corrected face - price tag links: $faceToPriceTagLinkCorrectionCount")

		// Saves the corrected realogram under guid only after all edits are applied.
		currentDoc.setRecognizedImage(guid, realogram)

		return duplicatesChanged
	}

	/**
	 * Returns 1 when the face's price-tag link was set or cleared, otherwise 0. Searches priceTags
	 * as they are before the price-tag corrections run.
	 */
	private fun applyFacePriceTagCorrection(correctionItem: RealogramCorrectionItem, face: OSEFace, priceTags: List<OSEPriceTag>,
			newPriceTagsToAddToFace: ArrayList<Pair<OSEFace, RealogramCorrectionItem>>): Int {
		// If either manual price coordinate is positive, the tag is kept; manual coordinates equal
		// to the auto ones leave the link unchanged and return 0.
		if ((correctionItem.manualPricePosX > 0) || (correctionItem.manualPricePosY > 0)) {
			// если ценник пользователь не удалил
			if ((correctionItem.manualPricePosX != correctionItem.autoPricePosX) ||
					(correctionItem.manualPricePosY != correctionItem.autoPricePosY)) {
				// если ценник пользователь поправил руками

				var priceTagInReportFound = false

				for (allReportPriceTag in priceTags) {
					// Example: manual price position (120, 340) links to a tag at (119.6, 340.2),
					// whose index in priceTags is passed along.
					if ((correctionItem.manualPricePosX == Math.round(allReportPriceTag.x)) &&
							(correctionItem.manualPricePosY == Math.round(allReportPriceTag.y))) {

						face.setPriceTag(allReportPriceTag, priceTags.indexOf(allReportPriceTag))
						priceTagInReportFound = true
						break
					}
				}

				// если не получилось найти в текущем репорте ценник, который привязал к коду пользователь, заносим в список на будущую привязку, после копирования ценников в репорт пользователя
				if (!priceTagInReportFound) {
					// Queued faces are linked later in applyCorrection when a new price tag
					// appears at this manual price position; until then they count as 0.
					newPriceTagsToAddToFace.add(Pair(face, correctionItem))
				}

				return if (priceTagInReportFound) 1 else 0
			}

			return 0
		}

		// Both manual price coordinates at 0 or below means the user removed the tag, so the link
		// is cleared with index -1.
		face.setPriceTag(null, -1)
		return 1

	}

	/**
	 * Mode 0 removes faces outside every zone, mode 1 adds a defined-area SKU for each zone with a
	 * category, and mode 2 does both; other values change nothing.
	 */
	fun applyRecognitionZones(realogram: OSERealogram, zones: List<RecognitionZone>?, mode: Int) {
		if (zones == null || zones.isEmpty()) {
			logDebug("No zones to apply was parsed")
			return
		}

		val allReportFaces = realogram.faces
		val facesToRemove = ArrayList<OSEFace>()

		if (mode == 0 || mode == 2) {
			// remove faces out of zones

			for (face in allReportFaces) {
				// A face is kept if its x, y point lies in at least one zone.
				val isFaceInsideAnyZone = zones.any { zone -> zone.contains(face.x, face.y) }

				if (!isFaceInsideAnyZone) {
					facesToRemove.add(face)
				}
			}
		}

		var categoryCounter = 0
		if (mode == 1 || mode == 2) {
			for (zone in zones) {
				val category = zone.attributeValue?.exId()
				if (category != null) {
					realogram.addDefinedAreaSKU(OSEDefinedAreaSKU(category, zone.left, zone.top, zone.right, zone.bottom, 0))
					categoryCounter++
				}
			}
		}

		// Faces are collected first and removed after the loop so the list is not changed while it
		// is being iterated.
		allReportFaces.removeAll(facesToRemove)

		logDebug("Removed faces outside of selected area: ${facesToRemove.size}, applied zones categories: $categoryCounter")
	}

	private fun logDebug(message: String) {
		if (!debug) return

		Logger.debug("RecognizeSkynet", message)
	}

	/**
	 * Marks attachments left out of the panorama with an error flag and returns true only when
	 * every photo was joined into one panorama. A null report or fewer than two attachments
	 * returns true without any checks.
	 */
	fun checkPhotosOverlay(attachments: ArrayList<DocumentAttachment>, report: OSEReport?): Boolean {
		if ((report != null) && (attachments.size > 1)) {
			val panoramas = report.panoramas
			if ((panoramas == null) || panoramas.isEmpty()) {
				Logger.debug("RecognizeSkynet", "No panorams")

				attachments.forEach { it.setError(true) }
				return false
			}

			if (panoramas.size > 1) {
				// Picks the panorama that includes the most images; attachments whose list index
				// is not in it are flagged.
				val biggestPanoram = panoramas.maxByOrNull { it.imageIndices.size } ?: panoramas[0]

				val str = StringBuilder()
				str.append("(")
				for (imageIndex in biggestPanoram.imageIndices) {
					str.append(imageIndex)
					str.append(", ")
				}
				// Removes the trailing ", " left after the last index.
				str.setLength(str.length - 2)
				str.append(")")

				Logger.debug("RecognizeSkynet", "${panoramas.size} panorams. Biggest is $str")

				for (i in 0 until attachments.size) {
					if (!biggestPanoram.imageIndices.contains(i)) {
						attachments[i].setError(true)
					}
				}
				return false
			} else {
				val imageIndices = panoramas[0].imageIndices

				val str = StringBuilder()
				str.append("(")
				for (imageIndex in imageIndices) {
					str.append(imageIndex)
					str.append(", ")
				}
				str.setLength(str.length - 2)
				str.append(")")

				Logger.debug("RecognizeSkynet", "One panoram: $str")

				// Only the counts are compared here: when they differ, attachments missing from
				// the indices are flagged and false is returned.
				if (attachments.size != imageIndices.size) {
					for (i in 0 until attachments.size) {
						if (!imageIndices.contains(i)) {
							attachments[i].setError(true)
						}
					}
					return false
				} else {
					// все кадры пошли в одну панораму
					return true
				}
			}
		}

		return true
	}

}
