/*
 * Registers the per-player data attachments the mod keeps, using Fabric's attachment API and ids
 * from Mineversity.id. Persistent ones are saved with their codec, and the copyOnDeath ones carry
 * over to the respawned player. COMPANION is saved but not copied, and MOUNT_BREATH is neither
 * saved nor copied. PLANET_METER and COMPANION are also synced to clients, the first to its owner
 * only and the second to all. The fields are created during class initialisation, which init
 * forces.
 */
package dev.anthony.mineversity.lore;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.CompanionData;
import dev.anthony.mineversity.loam.LoamMarks;
import dev.anthony.mineversity.phone.PhoneBook;
import dev.anthony.mineversity.planet.PlanetMeter;
import dev.anthony.mineversity.world.HoneyVisit;
import dev.anthony.mineversity.world.TinyVisit;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.world.item.component.ItemContainerContents;

/** Data Attachment registry. */
public final class ModAttachments {
	/**
	 * Has no initializer, so hasAttached stays false until LoreService.ensure sets one.
	 */
	public static final AttachmentType<LoreData> LORE = AttachmentRegistry.create(
			Mineversity.id("lore"),
			builder -> builder.persistent(LoreData.CODEC).copyOnDeath());

	public static final AttachmentType<BankVault> BANK = AttachmentRegistry.create(
			Mineversity.id("bank_vault"),
			builder -> builder.persistent(BankVault.CODEC).copyOnDeath());

	public static final AttachmentType<RecipeScripts> SCRIPTS = AttachmentRegistry.create(
			Mineversity.id("recipe_scripts"),
			builder -> builder.persistent(RecipeScripts.CODEC).copyOnDeath());

	/**
	 * Has no initializer, so reads can return null; PurgatoryMark.get maps that to EMPTY.
	 */
	public static final AttachmentType<PurgatoryMark> PURGATORY = AttachmentRegistry.create(
			Mineversity.id("purgatory"),
			builder -> builder.persistent(PurgatoryMark.CODEC).copyOnDeath());

	public static final AttachmentType<HoneyVisit> HONEY = AttachmentRegistry.create(
			Mineversity.id("honey_visit"),
			builder -> builder.persistent(HoneyVisit.CODEC).copyOnDeath());
	public static final AttachmentType<TinyVisit> TINY = AttachmentRegistry.create(
			Mineversity.id("tiny_visit"),
			builder -> builder.persistent(TinyVisit.CODEC).copyOnDeath());

	// Extra gear slots.
	public static final AttachmentType<ItemContainerContents> EQUIPS = AttachmentRegistry.create(
			Mineversity.id("equips"),
			builder -> builder.persistent(ItemContainerContents.CODEC).copyOnDeath());

	/** Magic storage contents, kept across death. */
	public static final AttachmentType<ItemContainerContents> MAGIC_STORAGE = AttachmentRegistry.create(
			Mineversity.id("magic_storage"),
			builder -> builder.persistent(ItemContainerContents.CODEC).copyOnDeath());

	public static final AttachmentType<LoamMarks> LOAM = AttachmentRegistry.create(
			Mineversity.id("loam_marks"),
			builder -> builder.persistent(LoamMarks.CODEC).copyOnDeath());

	/** Planet meter, synced to its owner only. */
	public static final AttachmentType<PlanetMeter> PLANET_METER = AttachmentRegistry.create(
			Mineversity.id("planet_meter"),
			builder -> builder.persistent(PlanetMeter.CODEC)
					.copyOnDeath()
					.initializer(() -> PlanetMeter.EMPTY)
					.syncWith(PlanetMeter.STREAM, AttachmentSyncPredicate.targetOnly()));

	/** The companion, synced to every client. */
	public static final AttachmentType<CompanionData> COMPANION = AttachmentRegistry.create(
			Mineversity.id("companion"),
			builder -> builder.persistent(CompanionData.CODEC)
					.syncWith(CompanionData.STREAM,
							AttachmentSyncPredicate.all()));

	/** Whether the player's mount is breathing fire; not persisted. */
	public static final AttachmentType<Boolean> MOUNT_BREATH = AttachmentRegistry.create(
			Mineversity.id("mount_breath"),
			builder -> builder.initializer(() -> Boolean.FALSE));

	/** The phone book, kept across death. */
	public static final AttachmentType<PhoneBook> PHONE = AttachmentRegistry.create(
			Mineversity.id("phone"),
			builder -> builder.persistent(PhoneBook.CODEC)
					.copyOnDeath()
					.initializer(() -> PhoneBook.EMPTY));

	private ModAttachments() {
	}

	/**
	 * The first call initialises the class, which creates all thirteen registrations in field
	 * order; static initialisation runs once, so later calls register nothing new.
	 */
	public static void init() {
		// Touch the fields so the registrations run.
		LORE.identifier();
		BANK.identifier();
		SCRIPTS.identifier();
		PURGATORY.identifier();
		HONEY.identifier();
		TINY.identifier();
		EQUIPS.identifier();
		MAGIC_STORAGE.identifier();
		PLANET_METER.identifier();
		LOAM.identifier();
		COMPANION.identifier();
		MOUNT_BREATH.identifier();
		PHONE.identifier();
	}
}
