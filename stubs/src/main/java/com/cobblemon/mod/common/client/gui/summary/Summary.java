// Stand-in for Cobblemon's Summary: the client screen showing a party Pokemon's details.
package com.cobblemon.mod.common.client.gui.summary;

import java.util.ArrayList;
import java.util.List;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

/** One button per party Pokemon to select it; the selected one's species, level, types, ability, moves and item. */
public class Summary extends Screen {
    private final List<Pokemon> party;
    private int selected;

    /** The party as six slots (empty ones null) and the selected slot (0-5). */
    public Summary(List<Pokemon> party, int selection) {
        super(Component.literal("Summary"));
        this.party = new ArrayList<>(party);
        this.selected = selection;
    }

    /** The Pokemon in the selected slot, or null. */
    public Pokemon getSelectedPokemon$common() {
        return selected >= 0 && selected < party.size() ? party.get(selected) : null;
    }

    @Override
    protected void init() {
        int y = 30;
        for (int i = 0; i < party.size(); i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon == null) {
                continue;
            }
            int slot = i;
            String label = (i == selected ? "> " : "") + (i + 1) + ": " + pokemon.getSpecies().getName();
            addRenderableWidget(new SlotButton(10, y, 130, 20, Component.literal(label), button -> {
                selected = slot;
                init(minecraft, width, height);
            }));
            y += 22;
        }
    }

    /** Draws the slot buttons, then the selected Pokemon's details with its types as its form reports them. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        Pokemon pokemon = getSelectedPokemon$common();
        int x = 160;
        int y = 30;
        if (pokemon == null) {
            graphics.drawString(font, "No Pokemon in this slot", x, y, 0xFFFFFFFF, false);
            return;
        }
        FormData form = pokemon.getForm();
        ElementalType primary = form.getPrimaryType();
        ElementalType secondary = form.getSecondaryType();
        List<String> lines = new ArrayList<>();
        lines.add(pokemon.getSpecies().getName() + (form.getAspects().isEmpty() ? "" : " (" + form.getName() + ")"));
        lines.add("Lv. " + pokemon.getLevel());
        lines.add("Type: " + primary.getDisplayName() + (secondary == null ? "" : " / " + secondary.getDisplayName()));
        lines.add("Ability: " + pokemon.getAbility().getName());
        for (Move move : pokemon.getMoveSet().getMoves()) {
            lines.add("Move: " + move.getName() + " (" + move.getTemplate().getElementalType().getDisplayName() + ")");
        }
        lines.add("Held item: " + (pokemon.heldItem().isEmpty() ? "none"
                : BuiltInRegistries.ITEM.getKey(pokemon.heldItem().getItem())));
        for (String line : lines) {
            graphics.drawString(font, line, x, y, 0xFFFFFFFF, false);
            y += font.lineHeight + 3;
        }
    }

    /** A plain button of this screen. */
    private static final class SlotButton extends Button {
        SlotButton(int x, int y, int width, int height, Component message, OnPress onPress) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        }
    }
}
