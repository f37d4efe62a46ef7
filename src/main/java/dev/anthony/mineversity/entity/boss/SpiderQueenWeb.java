/*
 * Projectile fired by the Spider Queen that ignores spiders and the queen herself. canHitEntity
 * removes those entities from collision, so the web flies through them. When it hits another
 * living entity on the server, it deals 3 damage credited to the queen and then calls her webHit
 * with the victim. The web is removed after any entity or block hit.
 */
package dev.anthony.mineversity.entity.boss;

import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** The Spider Queen's web shot: 3 damage, then the queen's snare (slowness and a cobweb) on the one it hits. */
public final class SpiderQueenWeb extends ThrowableItemProjectile {
    public SpiderQueenWeb(EntityType<? extends SpiderQueenWeb> type, Level level) {
        super(type, level);
    }

    public SpiderQueenWeb(Level level, SpiderQueen queen) {
        // Sets the queen as owner and shows a cobweb item in flight.
        super(ModEntities.SPIDER_QUEEN_WEB, queen, level, new ItemStack(Items.COBWEB));
    }

    @Override
    protected Item getDefaultItem() {
        return Items.COBWEB;
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Excluding spiders and the owner here means they never register a hit, so the web keeps
        // flying instead of stopping on them.
        return super.canHitEntity(entity) && !(entity instanceof Spider) && entity != getOwner();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // Her own brood and the queen herself pass through unharmed.
        if (level() instanceof ServerLevel level && result.getEntity() instanceof LivingEntity living
                && getOwner() instanceof SpiderQueen queen && living != queen
                && !(living instanceof Spider)) {
            // Runs only when the owner is still a SpiderQueen; otherwise the web is removed
            // without doing damage.
            living.hurtServer(level, level.damageSources().mobProjectile(this, queen), 3.0F);
            // Damage is applied before webHit, so the snare lands on a target that has already
            // taken the hit.
            queen.webHit(level, living);
        }
        // Removed after every entity hit, whether or not damage was dealt.
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        discard();
    }
}
