package ru.pelraro.android.optimum.logic.recommended;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.IDocumentsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.recommended.allocation.AllocationAlgorithmBuilder;
import ru.pelraro.android.optimum.logic.recommended.round.RoundAlgorithmBuilder;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class RecommendedAmountsFactory {
	private RecommendedAmountsFactory() {}
	
	/**
	 * Chooses the recommended-amounts type for a document from the agent's server recommendation
	 * type, building rounding and allocation algorithms from agent attributes. Two adapters expose
	 * the document's agent, client, associated documents, collection and type to the chosen class.
	 * It returns null when no type applies.
	 */
	public static RecommendedAmounts create(final ItemsDocument doc) {
		final int fieldValue = Persons.getAgentEnumerableAttributeValueId(
				Attributes.ID.OFID_SERVER_RECOM_TYPE, -1);
		
		// A missing attribute yields -1, so both unset and non-positive values mean no recommended
		// amounts.
		if (fieldValue <= 0) return null;
	
		final RoundAlgorithmBuilder roundAlgBuilder = 
				new RoundAlgorithmBuilder();
		final AllocationAlgorithmBuilder allocAlgBuilder = 
				new AllocationAlgorithmBuilder();
		
		roundAlgBuilder.setRecommendedAmountRound(
				Persons.getAgentAttributeInteger(Attributes.ID.ATTR_ROUND_RECOMMENDED));
		roundAlgBuilder.setFloatAmount(
				Persons.getAgentAttributeInteger(Attributes.ID.OFID_FLOATAMOUNT));
		
		// The document's amount-limitation setting decides whether allocation checks ware amounts.
		allocAlgBuilder.setCheckWareAmount(doc.isAmountLimitationUses());
		allocAlgBuilder.setRoundAlgorithm(roundAlgBuilder.build());
		
		// Agent and client are read from the document on each call, so later document changes are
		// seen.
		final RecommendedAmounts.Properties rmProperties = 
				new RecommendedAmounts.Properties() {			
			@Override
			public int getAgentId() {
				return doc.getAgent().id();
			}
			
			@Override
			public int getClientId() {
				return doc.getClient().id();
			}
			
			@Override
			public void onChangeNextVisit(Date date) {
				doc.getAttributes().setValue(new AttributeKey(Attributes.ID.ATTR_NEXT_VISIT_DATE),
						new AttributeValue(date));
			}
		};
	
		// Adds the merchandising queries and delegates the base methods to rmProperties, so both
		// adapters write the same next visit attribute.
		final MerchandisingBasedRecommendedAmounts.Properties merchProperties = 
				new MerchandisingBasedRecommendedAmounts.Properties() {
			
			@Override
			public List<Merchandising> getAssociatedDocuments() {
				return doc.getAssociatedDocuments();
			}
			
			@Override
			public IDocumentsCollection getDocumentCollection() {
				return doc.collection();
			}
			
			@Override
			public DocumentType getType() {
				return doc.type();
			}
			
			@Override
			public int getAgentId() {
				return rmProperties.getAgentId();
			}
			
			@Override
			public int getClientId() {
				return rmProperties.getClientId();
			}
			
			@Override
			public void onChangeNextVisit(Date date) {
				rmProperties.onChangeNextVisit(date);
			}
		};
		
		// Document type 81 always gets order loading, whatever recommendation type is configured.
		if (doc.getType() == 81) {
			return new RecAmountOrderLoading(
						rmProperties,
						allocAlgBuilder.build(fieldValue));
		}
	
		// Types with merchandising-based stock take merchProperties; types 10 and 15 take only the
		// base properties. Any unlisted value returns null.
		switch (fieldValue) {
		case 1:
		case 2:
		case 12:
			return new DefaultType(
						merchProperties,
						allocAlgBuilder.build(fieldValue));
		case 3:
		case 8:
		case 14:
			return new OneAndAHalf(
						merchProperties,
						allocAlgBuilder.build(fieldValue));
		case 9:
			return new RecommendedType9(
						merchProperties,
						allocAlgBuilder.build(fieldValue));
		case 10:
			return new RecommendedType10(					
						rmProperties,
						allocAlgBuilder.build(fieldValue));
		case 13:
			return new RecommendedType13(
						merchProperties,
						allocAlgBuilder.build(fieldValue));
		case 15:
			return new RecommendedType15(					
						rmProperties,
						allocAlgBuilder.build(fieldValue));
		case 16:
			return new RecommendedType16(
						merchProperties,
						allocAlgBuilder.build(fieldValue));
		case 17:
			return new RecommendedType17(
						merchProperties,
						allocAlgBuilder.build(fieldValue));
		}
		
		return null;
	}
}
